/*
 * Runs when the gallery's selected position changes: stores the position, reports it to the state
 * sink as a Double, takes focus and repaints the backgrounds with that cell highlighted. Losing
 * the selection does nothing.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGallerySelectListener implements AdapterView.OnItemSelectedListener {
   private ImageGalleryGrid gallery;

   ImageGallerySelectListener(ImageGalleryGrid gallery) {
      this.gallery = gallery;
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      this.gallery.selectedIndex = position;
      if(this.gallery.stateListener != null) {
         this.gallery.stateListener.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(Integer.valueOf(this.gallery.selectedIndex).intValue()));
      }

      this.gallery.requestFocusFromTouch();
      this.gallery.updateSelection(0);
   }

   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
