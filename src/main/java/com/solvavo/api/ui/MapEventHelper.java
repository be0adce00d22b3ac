package com.solvavo.api.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.solvavo.android.KonyMain;

/**
 * The map's pin events: a tapped pin becomes the selected pin and its table goes to the
 * controller's change listener; a tapped callout goes to the callout listener.
 */
final class MapEventHelper implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	final MapController controller;
	private MapHolder holder;

	MapEventHelper(MapHolder holder, MapController controller) {
		this.holder = holder;
		this.controller = controller;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The tag is set only in addMarker, so a marker without one is ignored here but still gets
		// the map's default handling.
		MarkerInfo info = (MarkerInfo) marker.getTag();
		if (info != null) {
			// The selection changes at once, but the listener runs later on the main thread with
			// the pin's table.
			holder.selectedMarker = info;
			KonyMain.runOnMainThread(new ListenerNotifier(this, info.getUserData()));
		}
		// false keeps the map's own handling: the camera moves to the pin and the callout opens
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// A tap is forwarded only when a listener is set and the marker carries its pin.
		if (holder.calloutClickListener != null && marker.getTag() != null) {
			holder.calloutClickListener.onCalloutClick((MarkerInfo) marker.getTag());
		}
	}
}
