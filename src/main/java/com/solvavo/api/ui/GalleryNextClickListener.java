/*
 * Moves the gallery one item forward when the next arrow is clicked, keeping currentIndex in step,
 * and does nothing at the last item.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * Listener associated with next arrow button.
 */
final class GalleryNextClickListener implements View.OnClickListener{
	private ImageGallery gallery;		


	GalleryNextClickListener(ImageGallery gg) {
		this.gallery=gg;			
	}

	@Override
	public final void onClick(View v) {
		if(gallery.currentIndex<gallery.items.size()-1){
			gallery.currentIndex++;
			gallery.setSelection(gallery.currentIndex);
		}

	}
}
