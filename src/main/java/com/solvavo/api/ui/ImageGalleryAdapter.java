/*
 * Supplies one image view per gallery item, building it on first request and caching it in the
 * item, so convertView is ignored and each position returns its own view. Each new view gets the
 * placeholder, error text, size, scale mode, padding and unselected background from the gallery's
 * fields. The gallery clears a cached view to force a rebuild.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public final class ImageGalleryAdapter extends BaseAdapter {
   private Context mContext;
   private ImageGalleryGrid gallery;

   public ImageGalleryAdapter(ImageGalleryGrid gallery, Context mContext) {
      this.gallery = gallery;
      this.mContext = mContext;
   }

   @Override
   public final int getCount() {
      return this.gallery.items.size();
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
      ImageGalleryItem item = (ImageGalleryItem)this.gallery.items.elementAt(position);
      // A view is built only when the item has none; setItemUrl, removeAt and removeAll clear it,
      // so the next call builds a fresh one.
      if(item.image == null) {
         item.image = new KonyImageView(this.mContext);
         int width = this.gallery.customItemWidth;
         int height = this.gallery.customItemHeight;
         if(this.gallery.imageName != null) {
            Drawable drawable = WidgetStyle.loadDrawable(this.gallery.imageName);
            if(drawable instanceof BitmapDrawable) {
               ((BitmapDrawable)drawable).setAntiAlias(true);
            }

            item.image.setLoadingDrawable(drawable);
            // Without a custom size, the item takes the placeholder's size
            if(width <= 0) {
               width = drawable.getIntrinsicWidth();
            }

            if(height <= 0) {
               height = drawable.getIntrinsicHeight();
            }
         }

         if(this.gallery.captionText != null) {
            item.image.setErrorImage(this.gallery.captionText);
         }

         // A positive size overwrites the gallery-wide itemWidth/itemHeight, so later cells
         // without a custom size or placeholder reuse it; e.g. a 120px-wide placeholder with no
         // custom width sets itemWidth to 120.
         if(width > 0) {
            this.gallery.itemWidth = width;
         }

         if(height > 0) {
            this.gallery.itemHeight = height;
         }

         item.image.setLayoutParams(new AbsListView.LayoutParams(this.gallery.itemWidth, this.gallery.itemHeight));
         if(this.gallery.mScaleMode == ImageGalleryGrid.MODE_FIT) {
            item.image.setScaleMatrix();
         } else if(this.gallery.mScaleMode == ImageGalleryGrid.MODE_CROP) {
            item.image.setScaleFitXY();
         }

         item.image.setPadding(this.gallery.width, this.gallery.width, this.gallery.width, this.gallery.width);
         item.image.setBackgroundDrawable(this.gallery.unselectedDrawable);
         item.image.setImageUrl(item.url);
      }

      return item.image;
   }
}
