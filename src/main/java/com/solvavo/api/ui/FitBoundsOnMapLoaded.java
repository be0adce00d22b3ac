package com.solvavo.api.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Listens to the onMapLoaded event and, when it is triggered, fits desired
 * bounds onto the map view.
 */
final class FitBoundsOnMapLoaded implements GoogleMap.OnMapLoadedCallback {
	private MapHolder owner;
	private LatLngBounds.Builder boundsBuilder;
	FitBoundsOnMapLoaded(MapHolder owner,
			LatLngBounds.Builder boundsBuilder) {
		this.owner = owner;
		this.boundsBuilder = boundsBuilder;
	}

	@Override
	public final void onMapLoaded() {
        // Builds on each call, so points added to the shared builder after construction are still
        // included; an empty builder throws.
        LatLngBounds bounds = boundsBuilder.build();
    	// The map may be gone by the time loading finishes; then nothing happens.
    	if (owner.googleMap != null) {
    		owner.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    	}
	}
}
