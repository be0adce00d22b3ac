/*
 * Moves the camera to fit the built bounds once, after the view's first global layout, when the
 * view has a size.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Variant of FitBoundsOnLayout that does not check whether the map is available.
 */
final class FitBoundsOnLayoutUnchecked implements ViewTreeObserver.OnGlobalLayoutListener {
	private MapHolder owner;
	private LatLngBounds.Builder boundsBuilder;
	private View view;
	
	FitBoundsOnLayoutUnchecked(MapHolder owner,
			LatLngBounds.Builder boundsBuilder,
			View view) {
		this.owner = owner;
		this.boundsBuilder = boundsBuilder;
		this.view = view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
        // LatLngBounds.Builder.build() throws IllegalStateException if no point was included.
        LatLngBounds bounds = boundsBuilder.build();
        // Unregistering before the move limits the fit to one layout pass; otherwise every later
        // layout would refit the camera.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// owner.googleMap must already be set when layout fires; 50 is padding in pixels around
		// the bounds.
		owner.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	}
}
