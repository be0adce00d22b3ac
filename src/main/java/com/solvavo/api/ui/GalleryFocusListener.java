/*
 * When the gallery gains or loses focus, its currently selected GalleryItem gets the selected or
 * unselected background through setItemHighlighted.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.Gallery;

/**
 * Focus Change listener for Gallery widget.
 */
final class GalleryFocusListener implements View.OnFocusChangeListener{
	private ImageGallery gallery;
	GalleryFocusListener(ImageGallery g) {
		gallery=g;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if(v!=null){
			GalleryItem item=(GalleryItem)((Gallery)v).getSelectedItem();
			gallery.setItemHighlighted(item,hasFocus);
		}
	}	
}
