/*
 * Adapter that shows each string in ImageListView.items as an ImageLoaderView loading that URL. A
 * new view takes the list's imageSource and imageTitle drawables and item size when it is created.
 * A recycled view keeps those settings and only gets a new URL, so later changes to them reach
 * only views created afterwards. getItem and getItemId return fixed values, null and 0.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class ImageListAdapter extends BaseAdapter {
    private ImageListView listView;
    private Context mContext;

    public ImageListAdapter(ImageListView imageListView, Context c) {
        this.listView = imageListView;
        this.mContext = c;
    }

    @Override
    public final int getCount() {
        // Reads the list's items directly, so the list must not be null when the ListBase asks for
        // the count.
        return this.listView.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageLoaderView imageLoaderView;
        if (convertView == null) {
            imageLoaderView = new ImageLoaderView(this.mContext);
            if (this.listView.imageSource != null) {
                imageLoaderView.setImageDrawableFromPath(this.listView.imageSource);
            }
            if (this.listView.imageTitle != null) {
                imageLoaderView.setFallbackDrawable(this.listView.imageTitle);
            }
            // A zero size becomes -2 (WRAP_CONTENT) and is written back to the list view, so later
            // views reuse it.
            if (this.listView.itemHeight == 0) {
                this.listView.itemHeight = -2;
            }
            if (this.listView.itemWidth == 0) {
                this.listView.itemWidth = -2;
            }
            imageLoaderView.attachToWrapper();
            imageLoaderView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageLoaderView.setLayoutParams(new LinearLayout.LayoutParams(this.listView.itemWidth, this.listView.itemHeight));
        } else {
            imageLoaderView = (ImageLoaderView) convertView;
        }
        // items must hold Strings, since each entry is cast and used as the view's URL.
        imageLoaderView.setUrl((String) this.listView.items.get(position));
        return imageLoaderView;
    }
}
