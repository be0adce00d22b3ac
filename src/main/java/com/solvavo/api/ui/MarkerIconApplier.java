/*
 * Runnable that sets a marker's icon and, when an anchor array is given, its anchor. The map
 * holder passed to the constructor is not kept.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

final class MarkerIconApplier implements Runnable {
   private Marker marker;
   private BitmapDescriptor icon;
   private float[] anchor;

   MarkerIconApplier(MapHolder map, Marker marker, BitmapDescriptor icon, float[] anchor) {
      this.marker = marker;
      this.icon = icon;
      this.anchor = anchor;
   }

   @Override
   public final void run() {
      this.marker.setIcon(this.icon);

      if(this.anchor != null) {
         // The anchor array needs at least two values, x first and then y.
         this.marker.setAnchor(this.anchor[0], this.anchor[1]);
      }

   }
}
