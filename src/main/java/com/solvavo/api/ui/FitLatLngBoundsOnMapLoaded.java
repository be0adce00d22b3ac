package com.solvavo.api.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Listens to the onMapLoaded event and, when it is triggered, fits desired
 * bounds onto the map view.
 */
final class FitLatLngBoundsOnMapLoaded implements GoogleMap.OnMapLoadedCallback {
	private MapHolder owner;
	private LatLngBounds bounds;
	/**
	 * The bounds are fixed when the callback is created, unlike the builder variants.
	 */
	FitLatLngBoundsOnMapLoaded(MapHolder owner, LatLngBounds bounds) {
		this.owner = owner;
		this.bounds = bounds;
	}

	@Override
	public final void onMapLoaded() {
    	if (owner.googleMap != null) {
    		// Fits with 50 pixels of padding; skipped if googleMap was cleared.
    		owner.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    	}
	}
}
