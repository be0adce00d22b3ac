package com.solvavo.nativecodegen.api;

import com.solvavo.api.UiLibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

/**
 * Static facade over the calendar library; call initialize() before clear().
 */
public class Calendar {
	private static Library calendarLibrary = null;
	private static HashMap functionIds = null;
	private Calendar() {}
	/**
	 * clear :    This function clears a calendar container.
	 * 
	 * param1: Function, required
	 * Call back function that's called after the clear function operation is complete.
	 * 
	 * Returns null
	 */
	public static void clear(Object [] data) {
		// The map holds Integer ids; the cast unboxes, so an absent key throws
		// NullPointerException.
		int libId = (int)functionIds.get("clear");
		calendarLibrary.execute(libId, data);
	}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	static void initialize() {
		// Library and id map are built together, once, guarded by the null check.
		if ( calendarLibrary == null ) { 
			calendarLibrary = UiLibraryFactory.createCalendarLibrary();
			functionIds = LuaValues.buildFunctionIdMap(calendarLibrary);
		}
	}	
}
