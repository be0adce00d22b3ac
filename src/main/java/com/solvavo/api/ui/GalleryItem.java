/*
 * Holds one gallery entry's image URL and builds its view lazily. The first getView call creates
 * an image loader bound to the URL, applies the gallery's loading and fallback images, item size,
 * zero padding and optional skin background, and wraps it in a centered LinearLayout. Later calls
 * return that same container. setTextAt pushes a new url to an image that is already built, and
 * removal code nulls image after cleanup so the next getView rebuilds.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * This class represents Gallery item for a Gallery adapter.
 **/
final class GalleryItem {
	
	private ImageGallery gallery;
	ImageLoaderView image;	
	private LinearLayout container;
	String url;
	
	/**
	 * Constructor
	 */
	GalleryItem(ImageGallery g,String url) {
		gallery=g;
		image=null;
		container=null;
		this.url=url;
	}
	
	public final void cleanup(){
		// container exists only after getView has run, so this expects a built item.
		container.setBackgroundDrawable(null);
	}	
	

	public final View getView() {
		if (image == null) {
			image = new ImageLoaderView(gallery.getContext());
			image.setUrl(url);
			if (gallery.itemLoadingImage != null)
				image.setImageDrawableFromPath(gallery.itemLoadingImage);
			if (gallery.itemPlaceholder != null)
				image.setFallbackDrawable(gallery.itemPlaceholder);
			image.attachToWrapper();
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container = new LinearLayout(gallery.getContext());			
			if(false)image.setPaddingArray(new int[]{10,10,10,10});
			// A zero size, meaning none was set through setPaddingTop or setPaddingBottom, becomes
			// WRAP_CONTENT and is written back to the gallery, so all items share it.
			if (gallery.itemHeight == 0) {
				gallery.itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if (gallery.itemWidth == 0) {
				gallery.itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			container.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(gallery.itemWidth,gallery.itemHeight);
			image.setLayoutParams(params);
			gallery.padding = 0;
			image.setPadding(gallery.padding,gallery.padding,gallery.padding,gallery.padding);
			image.setPaddingArray(new int[]{gallery.padding/2, 0, gallery.padding/2, 0});
			((BitmapDrawable)image.getDrawable()).setAntiAlias(true);
			container.setGravity(Gravity.CENTER);			
			if(gallery.skin!=null)container.setBackgroundDrawable(gallery.skin.createBackgroundDrawable());
			container.addView(image.getWrapper());
		}
		return container;
	}
}
