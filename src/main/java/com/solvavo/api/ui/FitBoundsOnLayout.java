package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Listens to the layout event in the view layout and, when it is triggered,
 * fits desired bounds onto the map view.
 */
final class FitBoundsOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	private MapHolder owner;
	private LatLngBounds.Builder boundsBuilder;
	private View view;
	
	FitBoundsOnLayout(MapHolder owner,
			LatLngBounds.Builder boundsBuilder,
			View view) {
		this.owner = owner;
		this.boundsBuilder = boundsBuilder;
		this.view = view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
        // LatLngBounds.Builder.build() throws IllegalStateException when no point was included, so
        // callers must add at least one point first.
        LatLngBounds bounds = boundsBuilder.build();
        // Unregisters before moving the camera so the fit happens once; layout passes triggered by
        // the camera move will not call back.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    	if (owner.googleMap != null) {
    		// The 50 is padding in pixels around the bounds on every side.
    		owner.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    	}
	}
}
