package com.solvavo.nativecodegen.api;

import com.solvavo.api.UiLibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

/**
 * Static facade over the box library; initialize() must run before any call, since both static
 * fields start null.
 */
public class Box {
	private static Library boxLibrary = null;
	private static HashMap functionIds = null;
	private Box() {}
	/**
	 * add :    Calls the add function of the box library.
	 * @param data Input params passed to the library.
	 * 
	 * Returns:
	 * null
	 * 
	 */
	public static void add(Object [] data) {
		// Keys are lowercase; a missing key yields null, and unboxing it to int throws
		// NullPointerException.
		int libId = (int)functionIds.get("add");
		boxLibrary.execute(libId, data);
	}
	/**
	 * setVisibility :    Sets the visibility of the widget.
	 * @param data Input params
	 * param1: Widget, required
	 * Widget that's visibility is to be changed.
	 * param2: Boolean, required
	 * Boolean value for the visibility of the widget.
	 * 
	 * Returns:
	 * null
	 * 
	 */
	public static void setVisibility(Object [] data) {
		int libId = (int)functionIds.get("setvisibility");
		boxLibrary.execute(libId, data);
	}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	static void initialize() {
		// Creates the library and its id map once; later calls do nothing.
		if ( boxLibrary == null ) { 
			boxLibrary = UiLibraryFactory.createBoxLibrary();
			functionIds = LuaValues.buildFunctionIdMap(boxLibrary);
		}
	}	
}
