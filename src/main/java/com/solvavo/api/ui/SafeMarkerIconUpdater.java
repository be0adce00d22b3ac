/*
 * Runnable that sets a marker's icon, skipping a null icon and ignoring any exception setIcon
 * throws. It then sets the anchor from the first two values when an anchor array is given.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

final class SafeMarkerIconUpdater implements Runnable {
   private BitmapDescriptor icon;
   private Marker marker;
   private float[] anchor;

   SafeMarkerIconUpdater(MapHolder map, BitmapDescriptor icon, Marker marker, float[] anchor) {
      this.icon = icon;
      this.marker = marker;
      this.anchor = anchor;
   }

   @Override
   public final void run() {
      if(this.icon != null) {
         try {
            this.marker.setIcon(this.icon);
         } catch (Exception e) {
        	 
         }
      }

      // The anchor is applied even when the icon was skipped or setting it failed.
      if(this.anchor != null) {
         this.marker.setAnchor(this.anchor[0], this.anchor[1]);
      }

   }
}
