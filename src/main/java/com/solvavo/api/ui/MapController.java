package com.solvavo.api.ui;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.animation.LuaValues;

import java.util.LinkedHashMap;

/**
 * What a map widget shows, kept whether or not the map is drawn yet: its pins (by id, in the
 * order added) and its polylines, polygons and circles (by id). refresh draws all of it again.
 */
final class MapController {
	/** Anchor of a pin image: its bottom centre. */
	static final int DEFAULT_ANCHOR = 2;

	final LinkedHashMap<String, MarkerInfo> pins = new LinkedHashMap<String, MarkerInfo>();
	final LinkedHashMap<String, PolylineOptions> polylines = new LinkedHashMap<String, PolylineOptions>();
	final LinkedHashMap<String, PolygonOptions> polygons = new LinkedHashMap<String, PolygonOptions>();
	final LinkedHashMap<String, CircleOptions> circles = new LinkedHashMap<String, CircleOptions>();
	TableChangeListener changeListener;
	private MapHolder holder;

	MapController(MapHolder holder) {
		this.holder = holder;
	}

	/**
	 * The pin of a location table: lat and lon (numbers or numeric strings) are required; the id
	 * defaults to "lat,lon".
	 */
	MarkerInfo createPin(LuaTable location) {
		// Lat is checked before lon, so a table missing both reports lat; either failure throws
		// before an id is built or a pin object exists.
		float lat = toFloat(location.getTable("lat"), "lat");
		float lon = toFloat(location.getTable("lon"), "lon");
		// The id is built from the raw table values, not the parsed floats, so lat "12.50" and lat
		// 12.5 give different ids.
		String id = pinId(location);
		MarkerInfo info = new MarkerInfo(this, id, lat, lon, toText(location.getTable("name")),
				toText(location.getTable("desc")), false, location.map);
		info.setUserData(location);
		info.setSource(location.getTable("image"));
		// Only an explicit false turns the callout off; an absent or nil flag counts as enabled.
		info.dirty = !Boolean.FALSE.equals(location.getTable(ViewProperties.CALLOUT_ENABLED));
		return info;
	}

	static String pinId(LuaTable location) {
		Object id = location.getTable("id");
		// Both Lua nil and a Java null mean no id was given.
		if (id != LuaNil.nil && id != null) {
			return id.toString();
		}
		return location.getTable("lat") + "," + location.getTable("lon");
	}

	/**
	 * Anything that does not coerce to a Double throws LuaError 11001 naming the field; the result
	 * loses precision as a float.
	 */
	static float toFloat(Object value, String name) {
		Object number = LuaValues.coerce(value, 1);
		if (!(number instanceof Double)) {
			throw new LuaError("Invalid value for " + name + " in a map location", 11001);
		}
		return ((Double) number).floatValue();
	}

	private static String toText(Object value) {
		return (value == LuaNil.nil || value == null) ? null : value.toString();
	}

	/**
	 * This empties only the stored model; shapes already on the map stay until the map itself is
	 * cleared.
	 */
	void clear() {
		pins.clear();
		polylines.clear();
		polygons.clear();
		circles.clear();
	}

	/** Draws everything again on the map (nothing while there is no map). */
	void refresh() {
		// This does nothing until a map is attached, because redraw returns early without one.
		holder.redraw();
	}
}
