/*
 * Moves the gallery one item back when the previous arrow is clicked, keeping currentIndex in
 * step, and does nothing at index 0.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * Listener associated to previous arrow button.
 */
final class GalleryPrevClickListener implements View.OnClickListener {
	private ImageGallery gallery;
	
	GalleryPrevClickListener(ImageGallery g) {
		gallery=g;
	}

	@Override
	public final void onClick(View v) {
		if(gallery.currentIndex>0){
			gallery.currentIndex--;
			gallery.setSelection(gallery.currentIndex);
		}
	}
}
