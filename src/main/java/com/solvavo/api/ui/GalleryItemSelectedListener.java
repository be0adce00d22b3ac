/*
 * Records the gallery's selected view and index as the selection moves, notifies the edge listener
 * on reaching an allowed last or first item, and refreshes arrow visibility.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

import com.solvavo.android.KonyMain;

/**
 * Listener called when an item is selected.
 */
final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener{
	private ImageGallery gallery;
	
	/**
	 * Constructor
	 */	
	GalleryItemSelectedListener(ImageGallery g) {
		gallery = g;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		// setMarginTop raises this flag, and it is cleared here, so exactly one selection event is
		// skipped.
		if(gallery.ignoreSelection){
			 gallery.ignoreSelection=false;
		}else{
			gallery.selectedView=v;	
			gallery.currentIndex=position;
			if(gallery.edgeListener!=null){
				// With a single item, index 0 is also the last index, so the last-edge check wins
				// when it is allowed.
				if(gallery.allowLastEdge&&position==gallery.items.size()-1){
					gallery.edgeListener.onNavigate(false);
				}else if(gallery.allowFirstEdge&&position==0){
					gallery.edgeListener.onNavigate(true);
				}
			}
			if(gallery.showArrows&&KonyMain.mSDKVersion>3)gallery.updateArrows();
		}		
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent) {
		gallery.selectedView=null;
	}
}
