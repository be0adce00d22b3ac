/*
 * When the map finishes loading, builds the collected bounds and moves the camera so they fit with
 * 50 pixels of padding. The camera is not moved if the holder has no GoogleMap yet.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

final class CameraBoundsFitter implements GoogleMap.OnMapLoadedCallback {
   private MapHolder map;
   private LatLngBounds.Builder boundsBuilder;

   CameraBoundsFitter(MapHolder map, LatLngBounds.Builder boundsBuilder) {
      this.map = map;
      this.boundsBuilder = boundsBuilder;
   }

   public final void onMapLoaded() {
      LatLngBounds bounds = this.boundsBuilder.build();
      if(this.map.googleMap != null) {
         this.map.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
      }

   }
}
