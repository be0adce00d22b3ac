/*
 * Decides what the map shows when a marker is tapped. getInfoWindow recentres the camera and, for
 * draggable or dirty markers, either returns a view built by the provider or fills and shows the
 * shared MarkerInfoDialog. Every other path returns null, and with getInfoContents also null the
 * map falls back to its default window.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Supplies the info window shown for a tapped marker.
 */
final class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private MapHolder owner;

	MarkerInfoWindowAdapter(MapHolder owner) {
		this.owner = owner;
	}

	@Override
	public final View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public final View getInfoWindow(Marker marker) {
		MarkerInfo markerWrapper = (MarkerInfo) marker.getTag();
		// With custom callouts on, a marker that has an id skips both the camera move and the
		// dialog.
		if (owner.customCallouts && markerWrapper.markerId != null) {
			return null;
		}
		
		// anchorX is passed as latitude and anchorY as longitude.
		owner.googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
				markerWrapper.anchorX,
				markerWrapper.anchorY)));
		if (markerWrapper.draggable || markerWrapper.dirty) {
			// Clearing dirty means a non-draggable marker builds its view or dialog once, until
			// dirty is set again.
			markerWrapper.dirty = false;
			View markerInfoView = owner.infoViewProvider.getInfoView(markerWrapper.properties);
			if (markerInfoView != null) {
				markerInfoView.setClickable(true);
				return markerInfoView;
			} else {
		    	// Created on the first tap that needs it and reused after that, so later taps only
		    	// refresh the text and title.
		    	if (owner.infoDialog == null) {
		    		owner.infoDialog = new MarkerInfoDialog(owner, owner.context);
		    	}
				owner.infoDialog.textView.setText(
						markerWrapper.description != null?markerWrapper.description:"");
				
				if ((markerWrapper.label != null)
						||(markerWrapper.description!=null)) {
					owner.infoDialog.setTitle(markerWrapper.label != null?markerWrapper.label:"");

					if (owner.calloutClickListener == null) {
						owner.infoDialog.nextButton.setVisibility(View.GONE);
					}
					owner.infoDialog.show();
				}
			}
		}
		return null;
	}

}
