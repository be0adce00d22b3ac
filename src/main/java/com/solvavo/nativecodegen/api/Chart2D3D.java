package com.solvavo.nativecodegen.api;

import com.solvavo.api.UiLibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

/**
 * Static facade over the chart library; every method needs initialize() to have run first.
 */
public class Chart2D3D {
	private static Library chart2D3DLibrary = null;
	private static HashMap functionIds = null;
	private Chart2D3D() {}
	/**
	 * setdata :    Sets the data to a chart.
	 * @param data Input params
	 * param1: String, required
	 * The name of the series being updated.
	 * param2: Table, required
	 * Array of numbers.
	 * param3: Object, required
	 * The chart object.
	 * 
	 * Returns null
	 * 
	 */
	public static void setdata(Object [] data) {
		// Lookup keys match the lowercase method names; the cast unboxes an Integer and throws if
		// the entry is absent.
		int libId = (int)functionIds.get("setdata");
		chart2D3DLibrary.execute(libId, data);
	}
	/**
	 * setdatamap :    Sets data to a 2D map of a chart.
	 * @param data Input params
	 * param1: String, required
	 * The name of the series being updated.
	 * param2: Table, required
	 * Array of carriers.
	 * param3: Function, required
	 * A call back function that returns element data for every field of the carrier.
	 * param4: Object
	 * The chart object.
	 * 
	 * Returns null
	 * 
	 */
	public static void setdatamap(Object [] data) {
		// The id comes from the same map as setdata, so both depend on the same library instance.
		int libId = (int)functionIds.get("setdatamap");
		chart2D3DLibrary.execute(libId, data);
	}
	/**
	 * update :    Updates the series of a chart.
	 * @param data Input params
	 * param1: Object, required
	 * The chart object.
	 * 
	 * Returns null
	 */
	public static void update(Object [] data) {
		// Nothing is returned; any result from the library is dropped.
		int libId = (int)functionIds.get("update");
		chart2D3DLibrary.execute(libId, data);
	}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	static void initialize() {
		// Runs once: a second call finds the library set and leaves both fields unchanged.
		if ( chart2D3DLibrary == null ) { 
			chart2D3DLibrary = UiLibraryFactory.createChartLibrary();
			functionIds = LuaValues.buildFunctionIdMap(chart2D3DLibrary);
		}
	}	
}
