/*
 * Connects the script's map widget to a MapHolder. Pins, polylines, polygons and circles are
 * stored in the holder's controller maps under an id and drawn through the holder. The view and
 * the Google map are created lazily in getWidget. Pin taps come back through onTableChanged, which
 * posts the onPinClick function to the app handler instead of calling it directly. Script tables
 * are read loosely: helpers turn nil or missing values into defaults and non-tables into null.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * Script widget of the map (kony.ui.Map). Its view is a KonyMapV2View; the Google map comes
 * through getMapAsync and is handed to the map holder, which draws the pins of locationData and
 * what the MapViewApi methods add. A tapped pin runs onPinClick(widget, pin).
 */
public final class MapWidget extends LuaWidget implements ViewProperties, TableChangeListener {
	public static final String ATTR_LOCATION_DATA = "locationData";
	public static final String ATTR_ON_PIN_CLICK = "onPinClick";

	GoogleMap googleMap;
	View mapView;
	MapHolder konyMap;

	public MapWidget(LuaTable properties) {
		super(properties, null);
		// The holder is made before any view exists, so pins and shapes can be added while the
		// script is still building the form.
		konyMap = new MapHolder(KonyMain.getActContext());
		// Gives the controller this widget as its TableChangeListener, so such a call lands in
		// onTableChanged and becomes the onPinClick callback.
		konyMap.controller.changeListener = this;
		// A locationData that is not a table adds nothing.
		Object pins = getTable(ATTR_LOCATION_DATA);
		if (pins instanceof LuaTable) {
			addPins((LuaTable) pins);
		}
	}

	@Override
	public String getType() {
		return "Map";
	}

	@Override
	public View getWidget() {
		// The view is built only on the first call, and later calls return the same widgetView.
		// onCreate must run before getMapAsync. The map itself arrives later, in MapReadyCallback,
		// so no map is ready when this returns.
		if (mapView == null) {
			Context context = KonyMain.getActContext();
			KonyMapV2View view = new KonyMapV2View(context);
			mapView = view;
			widgetView = view;
			view.onCreate(null);
			view.getMapAsync(new MapReadyCallback(this));
		}
		return widgetView;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// konyMap is still null if this runs from the superclass constructor, so such a call only
		// stores the value. After that, a new locationData table clears the holder and draws the
		// new pins. A non-table value is stored but leaves the map as it is.
		if (konyMap != null && ATTR_LOCATION_DATA.equals(key) && value instanceof LuaTable) {
			konyMap.clear();
			addPins((LuaTable) value);
		}
	}

	@Override
	public void onTableChanged(LuaTable pin) {
		// A tap is ignored unless onPinClick holds a function.
		Object event = getTable(ATTR_ON_PIN_CLICK);
		if (!(event instanceof Function)) {
			return;
		}
		// The function and its two arguments, this widget and the pin table, travel in a Message
		// to the app handler. The script therefore runs later on the handler's thread, not inside
		// this call.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = event;
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("key0", this);
		bundle.putSerializable("key1", pin);
		msg.setData(bundle);
		KonyMain.getHandler().sendMessage(msg);
	}

	@Override
	public void navigateTo(int index, boolean animate) {
		// Pins are indexed in the order the controller's map yields its values, so index 3 with
		// three pins does nothing. anchorX is used as the latitude and anchorY as the longitude.
		ArrayList<MarkerInfo> pins = new ArrayList<MarkerInfo>(konyMap.controller.pins.values());
		if (index >= 0 && index < pins.size()) {
			konyMap.moveTo(new LatLng(pins.get(index).anchorX, pins.get(index).anchorY), animate);
		}
	}

	@Override
	public void navigateToLocation(LuaTable location, boolean animate, boolean calloutVisible) {
		konyMap.moveTo(new LatLng(MapController.toFloat(location.getTable("lat"), "lat"),
				MapController.toFloat(location.getTable("lon"), "lon")), animate);
		// The camera moves even when no pin matches. The callout is only ever shown here, never
		// hidden, and only for the pin whose id pinId derives from the location.
		MarkerInfo info = konyMap.controller.pins.get(MapController.pinId(location));
		if (info != null && calloutVisible) {
			konyMap.setCalloutVisible(info, true);
		}
	}

	@Override
	public void addPolyline(LuaTable polyline) {
		// polylineConfig is optional. Without it, or for a nil entry in it, the PolylineOptions
		// defaults stay. The options are stored under the string form of the id, so a second add
		// with the same id replaces the stored entry.
		PolylineOptions options = new PolylineOptions().addAll(points(polyline.getTable("locations")));
		LuaTable config = table(polyline.getTable("polylineConfig"));
		if (config != null) {
			options.color(color(config.getTable("lineColor"), options.getColor()));
			options.width(number(config.getTable("lineWidth"), options.getWidth()));
		}
		String id = String.valueOf(polyline.getTable("id"));
		konyMap.controller.polylines.put(id, options);
		konyMap.addShape("polyline", id, options);
	}

	@Override
	public void removePolyline(String id) {
		// The shape is dropped from both the controller map and the drawn map.
		konyMap.controller.polylines.remove(id);
		konyMap.removeShape("polyline", id);
	}

	@Override
	public void addPolygon(LuaTable polygon) {
		PolygonOptions options = new PolygonOptions().addAll(points(polygon.getTable("locations")));
		LuaTable config = table(polygon.getTable("polygonConfig"));
		if (config != null) {
			options.strokeColor(color(config.getTable("lineColor"), options.getStrokeColor()));
			options.strokeWidth(number(config.getTable("lineWidth"), options.getStrokeWidth()));
			options.fillColor(color(config.getTable("fillColor"), options.getFillColor()));
		}
		String id = String.valueOf(polygon.getTable("id"));
		konyMap.controller.polygons.put(id, options);
		konyMap.addShape("polygon", id, options);
	}

	@Override
	public void removePolygon(String id) {
		konyMap.controller.polygons.remove(id);
		konyMap.removeShape("polygon", id);
	}

	@Override
	public void addCircle(LuaTable circle) {
		// centerLocation must be a table, because table returns null for anything else and the
		// next lines read from it. A missing radius gives 0 metres.
		LuaTable center = table(circle.getTable("centerLocation"));
		CircleOptions options = new CircleOptions()
				.center(new LatLng(MapController.toFloat(center.getTable("lat"), "lat"),
						MapController.toFloat(center.getTable("lon"), "lon")))
				.radius(number(circle.getTable("radius"), 0));
		LuaTable config = table(circle.getTable("circleConfig"));
		if (config != null) {
			options.strokeColor(color(config.getTable("lineColor"), options.getStrokeColor()));
			options.strokeWidth(number(config.getTable("lineWidth"), options.getStrokeWidth()));
			options.fillColor(color(config.getTable("fillColor"), options.getFillColor()));
		}
		String id = String.valueOf(circle.getTable("id"));
		konyMap.controller.circles.put(id, options);
		konyMap.addShape("circle", id, options);
	}

	@Override
	public void removeCircle(String id) {
		konyMap.controller.circles.remove(id);
		konyMap.removeShape("circle", id);
	}

	@Override
	public void addPin(LuaTable pin) {
		// Unlike updatePin, adding refits the camera to the pins.
		konyMap.addPin(pin);
		konyMap.fitPins();
	}

	@Override
	public void addPins(LuaTable pins) {
		// Every entry of the list part must be a pin table. The camera is fitted once, after the
		// whole batch.
		for (Object pin : pins.list) {
			konyMap.addPin((LuaTable) pin);
		}
		konyMap.fitPins();
	}

	@Override
	public void removePin(LuaTable pin) {
		konyMap.removePin(pin);
	}

	@Override
	public void removePins(LuaTable pins) {
		for (Object pin : pins.list) {
			konyMap.removePin((LuaTable) pin);
		}
	}

	@Override
	public void updatePin(LuaTable pin) {
		// Reuses addPin but does not refit the camera.
		konyMap.addPin(pin);
	}

	@Override
	public void updatePins(LuaTable pins) {
		for (Object pin : pins.list) {
			konyMap.addPin((LuaTable) pin);
		}
	}

	@Override
	public void dismissCallout(LuaTable location) {
		// A null location hides every callout. Otherwise only the pin whose markerId equals the
		// location's pinId is hidden.
		for (MarkerInfo info : konyMap.controller.pins.values()) {
			if (location == null || info.markerId.equals(MapController.pinId(location))) {
				konyMap.setCalloutVisible(info, false);
			}
		}
	}

	@Override
	public void setCalloutVisibility(boolean visible, LuaTable location) {
		MarkerInfo info = konyMap.controller.pins.get(MapController.pinId(location));
		if (info != null) {
			konyMap.setCalloutVisible(info, visible);
		}
	}

	@Override
	public Object getBounds() {
		return konyMap.getBounds();
	}

	@Override
	public void clear() {
		konyMap.clear();
	}

	private static ArrayList<LatLng> points(Object locations) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		// A locations value that is missing or not a table gives an empty list. Each entry must be
		// a table with lat and lon.
		LuaTable list = table(locations);
		for (int i = 0; list != null && i < list.list.size(); i++) {
			LuaTable location = (LuaTable) list.list.get(i);
			points.add(new LatLng(MapController.toFloat(location.getTable("lat"), "lat"),
					MapController.toFloat(location.getTable("lon"), "lon")));
		}
		return points;
	}

	private static LuaTable table(Object value) {
		return value instanceof LuaTable ? (LuaTable) value : null;
	}

	private static float number(Object value, float fallback) {
		// A nil or null value keeps the fallback, so a config without lineWidth keeps the default
		// width. Any other value goes through toFloat with the label size.
		return (value == LuaNil.nil || value == null) ? fallback : MapController.toFloat(value, "size");
	}

	private static int color(Object value, int fallback) {
		// When toColor returns null, the fallback colour is kept.
		Integer color = ColorUtils.toColor(value);
		return color != null ? color.intValue() : fallback;
	}
}
