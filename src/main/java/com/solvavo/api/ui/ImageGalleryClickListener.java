/*
 * Handles a tap on a gallery cell: stores the position as the selected index, reports it to the
 * state sink as a Double, takes focus, repaints all backgrounds with that cell highlighted, then
 * forwards the tapped view to the click listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGalleryClickListener implements AdapterView.OnItemClickListener {
   private ImageGalleryGrid gallery;

   ImageGalleryClickListener(ImageGalleryGrid gallery) {
      this.gallery = gallery;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      this.gallery.selectedIndex = position;
      if(this.gallery.stateListener != null) {
         this.gallery.stateListener.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(Integer.valueOf(this.gallery.selectedIndex).intValue()));
      }

      this.gallery.requestFocusFromTouch();
      this.gallery.updateSelection(0);
      if(this.gallery.clickListener != null) {
         this.gallery.clickListener.onClick(view);
      }

   }
}
