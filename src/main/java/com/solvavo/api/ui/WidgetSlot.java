/*
 * Per-widget slot holding a background, a dirty flag, an image loader view and a style; cleanup
 * drops the background and the loader, cleaning the loader first.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

final class WidgetSlot {
	
	private Drawable background;
	
	public boolean dirty;
	
	public ImageLoaderView animatorHolder;

	public WidgetStyle layoutInfo;
	
	public final void cleanup() {
	    background = null;
	    if (animatorHolder != null) {
	        animatorHolder.cleanup();
	    }
	    animatorHolder = null;
	}
}
