/*
 * Supplies one ImageLoaderView per grid item, built on first request and cached in the item, so
 * convertView is ignored and each position returns its own view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ImageGridAdapter extends BaseAdapter {
   private Context mContext;
   private ImageGrid grid;

   public ImageGridAdapter(ImageGrid grid, Context mContext) {
      this.grid = grid;
      this.mContext = mContext;
   }

   @Override
   public final int getCount() {
      return this.grid.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return Integer.valueOf(position);
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      GridItem item = (GridItem)this.grid.items.elementAt(position);
      if(item.image == null) {
         // The URL, placeholder, fallback text and unselected background are set once here; a cell
         // keeps them until its view is cleared, e.g. by removeAll.
         item.image = new ImageLoaderView(this.mContext);
         item.image.setUrl(item.url);
         if(this.grid.imageName != null) {
            item.image.setImageDrawableFromPath(this.grid.imageName);
         }

         if(this.grid.captionText != null) {
            item.image.setFallbackDrawable(this.grid.captionText);
         }

         // Sizes come from the static ImageGrid.itemWidth/itemHeight, so every grid shares them,
         // and padding comes from the grid's width field at build time.
         item.image.setLayoutParams(new AbsListView.LayoutParams(ImageGrid.itemWidth, ImageGrid.itemHeight));
         item.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         item.image.setPadding(this.grid.width, this.grid.width, this.grid.width, this.grid.width);
         item.image.setBackgroundDrawable(this.grid.unselectedDrawable);
      }

      return item.image;
   }
}
