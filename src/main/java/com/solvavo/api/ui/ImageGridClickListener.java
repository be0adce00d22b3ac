/*
 * Handles a tap on a grid cell: records the position, takes focus and repaints backgrounds with
 * that cell highlighted, forwards the tapped view to the click listener, and only then reports the
 * index to the state sink.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridClickListener implements AdapterView.OnItemClickListener {
   private ImageGrid grid;

   ImageGridClickListener(ImageGrid grid) {
      this.grid = grid;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      this.grid.selectedIndex = position;
      this.grid.requestFocusFromTouch();
      this.grid.updateSelection(0);
      if(this.grid.clickListener != null) {
         this.grid.clickListener.onClick(view);
      }

      if(this.grid.stateListener != null) {
         this.grid.stateListener.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(Integer.valueOf(this.grid.selectedIndex).intValue()));
      }

   }
}
