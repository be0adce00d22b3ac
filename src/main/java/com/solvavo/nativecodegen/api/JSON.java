package com.solvavo.nativecodegen.api;

import com.solvavo.api.WidgetContext;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import app.animation.LuaValues;

/**
 * Static facade whose library is a WidgetContext; parse() needs initialize() first.
 */
public class JSON {
	private static Library jsonLibrary = null;
	private static HashMap functionIds = null;
	private JSON() {}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	public static void initialize() {
		if ( jsonLibrary == null ) { WidgetContext jsonLib = new WidgetContext();
			jsonLibrary = jsonLib;
			// The id map is taken from that WidgetContext, so "parse" must be one of its names.
			functionIds = LuaValues.buildFunctionIdMap(jsonLibrary);
		}
	}	
	/**
	 * parse :    This function converts a List of JSON String to Table of Tables of Strings.
	 * @param data Input params
	 * param1 : String, Required
	 * Valid JSON String
	 * 
	 * Returns LuaTable
	 */
	public static LuaTable parse(Object [] data) {
		int libId = (int)functionIds.get("parse");
		Object [] respData = jsonLibrary.execute(libId, data);
		// The first result must be a LuaTable; other types throw ClassCastException.
		return (LuaTable)respData[0];
	}
}
