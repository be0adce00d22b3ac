/*
 * Supplies a grid with one image view per URL in the gallery's items list. Each new view takes its
 * placeholder image, error image, size and scale mode from the shared gallery state. Recycled
 * views are reused unless the gallery is updating, and every call loads the URL for its position.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Adapter that feeds the gallery's URL list into a grid, one KonyImageView per item; getItem and
 * getItemId carry no data.
 */
final class GridAdapter extends BaseAdapter {
    private ImageGalleryView gridState;
    private Context mContext;

    public GridAdapter(ImageGalleryView gallery, Context context) {
        super();
        this.gridState = gallery;
        this.mContext = context;
    }

    @Override
    public final int getCount() {
        return this.gridState.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        KonyImageView imageView;
        // Recycled views are discarded while the gallery data is being updated
        if(convertView != null && this.gridState.updatingData) {
            ((KonyImageView)convertView).cleanup();
            convertView = null;
        }

        // New views are fully configured here; recycled views keep their earlier setup and only
        // get a new URL below.
        if(convertView == null) {
            imageView = new KonyImageView(this.mContext);
            convertView = imageView;
            if(this.gridState.imageSource != null) {
                // The gallery's imageSource serves as the placeholder image and imageTitle as the
                // error image.
                imageView.setPlaceholderImage(this.gridState.imageSource);
            }

            if(this.gridState.imageTitle != null) {
                imageView.setErrorImage(this.gridState.imageTitle);
            }

            // A zero size becomes -2 (WRAP_CONTENT) and is written back into gallery state, so
            // later views skip this step.
            if(this.gridState.itemHeight == 0) {
                this.gridState.itemHeight = -2;
            }

            if(this.gridState.itemWidth == 0) {
                this.gridState.itemWidth = -2;
            }

            imageView.attachToContainer();
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(this.gridState.itemWidth, this.gridState.itemHeight));
            // SCALE_MODE_FILL uses the matrix scale and SCALE_MODE_CROP fits XY; any other mode
            // keeps FIT_CENTER.
            if(this.gridState.mScaleMode == ImageGalleryView.SCALE_MODE_FILL) {
                imageView.setScaleMatrix();
            } else if(this.gridState.mScaleMode == ImageGalleryView.SCALE_MODE_CROP) {
                imageView.setScaleFitXY();
            }
        }

        imageView = (KonyImageView)convertView;
        // Runs for new and recycled views alike, so a reused view always shows the URL for its own
        // position.
        imageView.setImageUrl((String)this.gridState.items.get(position));
        return imageView;
    }
}
