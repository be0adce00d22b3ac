/*
 * Relays the map's loaded event to the holder's own loaded callback, if one is set when the event
 * fires.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.GoogleMap;

final class MapLoadedForwarder implements GoogleMap.OnMapLoadedCallback {
   private MapHolder map;

   MapLoadedForwarder(MapHolder map) {
      this.map = map;
   }

   public final void onMapLoaded() {
      if(this.map.mapLoadedCallback != null) {
         this.map.mapLoadedCallback.onMapLoaded();
      }

   }
}
