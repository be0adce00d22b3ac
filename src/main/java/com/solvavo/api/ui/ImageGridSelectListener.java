/*
 * Runs when the grid's selected position changes: records it, repaints backgrounds, tells the edge
 * listener when an enabled first or last cell is reached, then reports the index to the state sink
 * as a Double.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridSelectListener implements AdapterView.OnItemSelectedListener {
   private ImageGrid grid;

   ImageGridSelectListener(ImageGrid grid) {
      this.grid = grid;
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      this.grid.selectedIndex = position;
      this.grid.requestFocusFromTouch();
      this.grid.updateSelection(0);
      if(this.grid.edgeListener != null) {
         // The last-cell check wins: with one item and both flags on, only onNavigate(false) is
         // sent.
         if(this.grid.lastEdge && position == this.grid.items.size() - 1) {
            this.grid.edgeListener.onNavigate(false);
         } else if(this.grid.firstEdge && position == 0) {
            this.grid.edgeListener.onNavigate(true);
         }
      }

      if(this.grid.stateListener != null) {
         this.grid.stateListener.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(Integer.valueOf(this.grid.selectedIndex).intValue()));
      }

   }

   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
