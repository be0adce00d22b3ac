package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Listens to the layout event and, when it is triggered, fits desired
 * bounds onto the map view.
 */
final class FitLatLngBoundsOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	private MapHolder owner;
	private View view;
	private LatLngBounds bounds;
	
	FitLatLngBoundsOnLayout(MapHolder owner, View view,
			LatLngBounds bounds) {
		this.owner = owner;
		this.view = view;
		this.bounds = bounds;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
        // Removed first so later layout passes do not refit the camera.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// googleMap is not checked here; it must be non-null when layout completes.
		owner.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	}
}
