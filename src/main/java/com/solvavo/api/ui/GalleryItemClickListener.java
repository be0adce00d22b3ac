/*
 * On an item click, marks that position as selected in the gallery, which highlights it and
 * reports it to the state sink, and then passes the clicked view to the gallery's click listener
 * if one is set.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener attached to the gallery widget
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener{
	private ImageGallery gallery;
	
	GalleryItemClickListener(ImageGallery g) {
		gallery = g;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		gallery.selectItem(position);
		if(gallery.itemClickListener!=null){
			gallery.itemClickListener.onClick(v);
		}
	}
}
