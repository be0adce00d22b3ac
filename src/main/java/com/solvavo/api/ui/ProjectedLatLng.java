package com.solvavo.api.ui;

import com.google.android.gms.maps.Projection;

/**
 * represents latitude and longitude point on a map.
 *
 */
final class ProjectedLatLng {
	/**
	 * the longitude.
	 */
	double longitude;

	/**
	 * the latitude.
	 */
	double latitude;

	/**
	 * the projection used to generate the geographic point.
	 */
	Projection projection;

	/**
	 * The owner is ignored and all fields keep their defaults.
	 */
	ProjectedLatLng(MapHolder owner) {
	}
}
