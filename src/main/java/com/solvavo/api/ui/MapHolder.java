/*
 * Keeps a Google map in step with the pins and shapes held by the map controller. redraw wipes the
 * map and adds everything again from the controller's maps. Each shape handle the map returns is
 * recorded in drawn under its kind and id, so that addShape and removeShape can replace or delete
 * one shape without a full redraw. Pins keep their own marker inside MarkerInfo, and addPin and
 * removePin update the controller's pins before touching the map. Every method that needs the map
 * returns early while googleMap is null.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;

/**
 * Draws a map widget's pins and shapes on the Google map. What is added before the map is ready
 * stays in the controller and is drawn when attachGoogleMap hands the map over; the camera fits
 * the pins once the map has loaded.
 */
public final class MapHolder {

	/** Gives the callout view of a pin (from the pin's table), or null for the default callout. */
	interface InfoViewProvider {
		View getInfoView(Hashtable properties);
	}

	/** Told when the callout of a pin is tapped. */
	interface CalloutClickListener {
		void onCalloutClick(MarkerInfo marker);
	}

	final Context context;
	final MapController controller;
	final MapEventHelper eventHelper;
	GoogleMap googleMap;
	GoogleMap.OnMapLoadedCallback mapLoadedCallback;
	boolean myLocationEnabled;
	InfoViewProvider infoViewProvider;
	MarkerInfoDialog infoDialog;
	CalloutClickListener calloutClickListener;
	boolean customCallouts;
	MarkerInfo selectedMarker;
	/**
	 * Shape handles from the map, keyed as kind + ":" + id (for example "circle:home"); pins are
	 * not stored here.
	 */
	private Hashtable<String, Object> drawn = new Hashtable<String, Object>();

	MapHolder(Context context) {
		this.context = context;
		this.controller = new MapController(this);
		this.eventHelper = new MapEventHelper(this, controller);
		this.infoViewProvider = new DefaultInfoView();
	}

	void attachGoogleMap(GoogleMap map) {
		googleMap = map;
		map.setOnMapLoadedCallback(new MapLoadedForwarder(this));
		map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));
		map.setOnMarkerClickListener(eventHelper);
		map.setOnInfoWindowClickListener(eventHelper);
		// The controller's content is drawn by a task posted to the main thread rather than inline
		// here.
		KonyMain.runOnMainThread(new MapRefreshTask(controller));
	}

	void redraw() {
		if (googleMap == null) {
			return;
		}
		// Clearing first keeps a redraw from duplicating markers and shapes; drawn is emptied too
		// because its old handles point at shapes the clear removed.
		googleMap.clear();
		drawn.clear();
		// Pins are drawn in the order they were added, because the controller keeps them in a
		// LinkedHashMap.
		for (MarkerInfo info : controller.pins.values()) {
			new MarkerViewTask(this, info).run();
		}
		for (Map.Entry<String, PolylineOptions> e : controller.polylines.entrySet()) {
			drawn.put("polyline:" + e.getKey(), googleMap.addPolyline(e.getValue()));
		}
		for (Map.Entry<String, PolygonOptions> e : controller.polygons.entrySet()) {
			drawn.put("polygon:" + e.getKey(), googleMap.addPolygon(e.getValue()));
		}
		for (Map.Entry<String, CircleOptions> e : controller.circles.entrySet()) {
			drawn.put("circle:" + e.getKey(), googleMap.addCircle(e.getValue()));
		}
		// Runs after the pins are redrawn, so the stored bounds cover the current set.
		fitPins();
	}

	/** Draws a pin on the map (its icon from the pin's image asset). */
	void addMarker(MarkerInfo info) {
		// Without a map nothing is drawn; a pin still held in the controller's pins is drawn on
		// the next redraw.
		if (googleMap == null) {
			return;
		}
		// LatLng takes the latitude first, so anchorX is used as the latitude and anchorY as the
		// longitude.
		MarkerOptions options = new MarkerOptions().position(new LatLng(info.anchorX, info.anchorY))
				.title(info.label).snippet(info.description);
		Marker marker = googleMap.addMarker(options);
		// With no marker nothing is tagged, and the info keeps no marker to show or remove.
		if (marker == null) {
			return;
		}
		// The tag lets MapEventHelper get the MarkerInfo back when the pin or its callout is
		// tapped.
		marker.setTag(info);
		info.setMarker(marker);
		if (info.sourceText != null) {
			// sourceText is read as an asset path for the icon.
			new MarkerIconApplier(this, marker, BitmapDescriptorFactory.fromAsset(info.sourceText), null).run();
		}
	}

	/** Draws a pin whose callout is the given view. */
	void addNativeView(MarkerInfo info, View view) {
		info.setInfoView(view);
		addMarker(info);
		// The callout opens only if a marker was drawn and the pin is marked visible.
		if (info.getMarker() != null && info.isVisible()) {
			info.getMarker().showInfoWindow();
		}
	}

	void addPin(LuaTable location) {
		// createPin throws a LuaError when lat or lon is not numeric; this happens before anything
		// is removed, so a bad table leaves any existing pin untouched.
		MarkerInfo info = controller.createPin(location);
		// Removing by the same id first makes a re-add replace the old marker; the new entry then
		// goes to the end of the pin order.
		removePin(location);
		controller.pins.put(info.markerId, info);
		new MarkerViewTask(this, info).run();
	}

	void removePin(LuaTable location) {
		// Uses the same pinId rule as createPin, so a table removes the pin it would have created.
		MarkerInfo info = controller.pins.remove(MapController.pinId(location));
		if (info != null && info.getMarker() != null) {
			info.getMarker().remove();
		}
	}

	void addShape(String kind, String id, Object options) {
		// Removing first makes a shape with the same kind and id replace the previous one; this
		// also happens when there is no map.
		removeShape(kind, id);
		if (googleMap == null) {
			return;
		}
		Object shape = null;
		// Options of any other type draw nothing and are not recorded.
		if (options instanceof PolylineOptions) {
			shape = googleMap.addPolyline((PolylineOptions) options);
		} else if (options instanceof PolygonOptions) {
			shape = googleMap.addPolygon((PolygonOptions) options);
		} else if (options instanceof CircleOptions) {
			shape = googleMap.addCircle((CircleOptions) options);
		}
		if (shape != null) {
			drawn.put(kind + ":" + id, shape);
		}
	}

	void removeShape(String kind, String id) {
		Object shape = drawn.remove(kind + ":" + id);
		// An unknown key or a non-shape entry does nothing.
		if (shape instanceof com.google.android.gms.maps.model.Polyline) {
			((com.google.android.gms.maps.model.Polyline) shape).remove();
		} else if (shape instanceof com.google.android.gms.maps.model.Polygon) {
			((com.google.android.gms.maps.model.Polygon) shape).remove();
		} else if (shape instanceof com.google.android.gms.maps.model.Circle) {
			((com.google.android.gms.maps.model.Circle) shape).remove();
		}
	}

	/**
	 * Fits the camera to all pins when the map has loaded.
	 */
	void fitPins() {
		// With no pins, any callback stored earlier is kept as it is.
		if (controller.pins.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (MarkerInfo info : controller.pins.values()) {
			builder.include(new LatLng(info.anchorX, info.anchorY));
		}
		// Only stores the callback built from the pin bounds; the camera is not moved here.
		mapLoadedCallback = new FitBoundsOnMapLoaded(this, builder);
	}

	void moveTo(LatLng position, boolean animate) {
		if (googleMap == null) {
			return;
		}
		// newLatLng centres the camera on the position and keeps the current zoom.
		CameraUpdate update = CameraUpdateFactory.newLatLng(position);
		if (animate) {
			googleMap.animateCamera(update);
		} else {
			googleMap.moveCamera(update);
		}
	}

	void setCalloutVisible(MarkerInfo info, boolean visible) {
		// Visibility is recorded even when the pin has no marker yet, so addNativeView can honour
		// it later.
		info.setVisible(visible);
		if (info.getMarker() != null) {
			if (visible) {
				info.getMarker().showInfoWindow();
			} else {
				info.getMarker().hideInfoWindow();
			}
		}
	}

	/** The region the map shows: {center = {lat, lon}, latitudeDelta, longitudeDelta}, or nil without a map. */
	Object getBounds() {
		if (googleMap == null || googleMap.getProjection() == null) {
			return LuaNil.nil;
		}
		VisibleRegion region = googleMap.getProjection().getVisibleRegion();
		LatLngBounds bounds = region.latLngBounds;
		LuaTable center = new LuaTable();
		center.setTable("lat", bounds.getCenter().latitude);
		center.setTable("lon", bounds.getCenter().longitude);
		LuaTable result = new LuaTable();
		result.setTable("center", center);
		result.setTable("latitudeDelta", bounds.northeast.latitude - bounds.southwest.latitude);
		// For example, a northeast longitude of 10 and a southwest longitude of 4 give a
		// longitudeDelta of 6.
		result.setTable("longitudeDelta", Math.abs(bounds.northeast.longitude - bounds.southwest.longitude));
		return result;
	}

	void clear() {
		// Empties the controller's content, the shape handles and the selection; the map itself is
		// cleared only when one is attached.
		controller.clear();
		drawn.clear();
		selectedMarker = null;
		if (googleMap != null) {
			googleMap.clear();
		}
	}

	/** No template callout: the pin shows its name and description. */
	private static final class DefaultInfoView implements InfoViewProvider {
		@Override
		public View getInfoView(Hashtable properties) {
			return null;
		}
	}
}
