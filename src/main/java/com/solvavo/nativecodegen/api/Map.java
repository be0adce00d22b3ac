package com.solvavo.nativecodegen.api;

import com.solvavo.api.MapLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

/**
 * Static facade over the map library; initialize() must precede every call.
 */
public class Map {
	private static Library mapLibrary = null;
	private static HashMap functionIds = null;
	private Map() {}
	/**
	 * navigateto :    Navigates to specified address.
	 * param1: Table, required
	 * Table that contains details such as address to navigate.
	 * param2: Function, required
	 * Function callback to get touch events in MapToAddress section of Map.
	 * 
	 * Returns null
	 */
	public static void navigateto(Object [] data) {
		// The id must be present in the map built by initialize(), or unboxing throws.
		int libId = (int)functionIds.get("navigateto");
		mapLibrary.execute(libId, data);
	}
	/**
	 * navigatetolocation :    This function navigates to specified location.
	 * param1: Table, required
	 * param2: Function, required
	 * Function callback to get touch events in MapToLocation section of Map.
	 * 
	 * Returns null
	 */
	public static void navigatetolocation(Object [] data) {
		// The lookup key matches the lowercase method name.
		int libId = (int)functionIds.get("navigatetolocation");
		mapLibrary.execute(libId, data);
	}
	/**
	 * routelocations :    Enables a user to get directions from one location to another.
	 * param1: Table, required
	 *Table object containing start and end locations.
	 * param2: Function, required
	 *Function callback to get touch events in Map RouteLocation section of Map.
	 * 
	 * Returns Null
	 */
	public static void routelocations(Object [] data) {
		// Same pattern as the other calls: look up the id, then execute with the given arguments.
		int libId = (int)functionIds.get("routelocations");
		mapLibrary.execute(libId, data);
	}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	public static void initialize() {
		// Library and id map are built together, once, guarded by the null check.
		if ( mapLibrary == null ) { 
			mapLibrary = new MapLibrary();
			functionIds = LuaValues.buildFunctionIdMap(mapLibrary);
		}
	}	
}
