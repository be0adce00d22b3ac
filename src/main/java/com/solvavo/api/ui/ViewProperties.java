package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The script's map widget operations (kony.ui.Map methods); a location table holds lat, lon and
 * the pin's id, name, desc and image.
 */
public interface ViewProperties {
	/** Key of a pin's table: false when the pin shows no callout. */
	String CALLOUT_ENABLED = "showCallout";

	void navigateTo(int index, boolean animate);

	void navigateToLocation(LuaTable location, boolean animate, boolean calloutVisible);

	/**
	 * Shapes are removed by a String id, while pins are removed by passing their table.
	 */
	void addPolyline(LuaTable polyline);

	void removePolyline(String id);

	void dismissCallout(LuaTable location);

	Object getBounds();

	void clear();

	void addPolygon(LuaTable polygon);

	void removePolygon(String id);

	void addCircle(LuaTable circle);

	void removeCircle(String id);

	void addPin(LuaTable pin);

	void addPins(LuaTable pins);

	void removePin(LuaTable pin);

	void removePins(LuaTable pins);

	void updatePin(LuaTable pin);

	void updatePins(LuaTable pins);

	void setCalloutVisibility(boolean visible, LuaTable location);
}
