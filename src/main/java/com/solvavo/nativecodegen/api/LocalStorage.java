package com.solvavo.nativecodegen.api;

import java.util.HashMap;

import app.animation.LocalStorageLibrary;
import app.animation.LuaValues;

/**
 * Static facade over LocalStorageLibrary; initialize() must run before any method.
 */
public class LocalStorage {
	private static LocalStorageLibrary localStorageLibrary = null;
	private static HashMap functionIds = null;
	private LocalStorage() {}
	/**
	 * clear :    Clears a storage area.
	 * 
	 * Returns null
	 * 
	 */
	public static void clear() {
		// Takes no arguments, so null is passed as the argument array.
		int libId = (int)functionIds.get("clear");
		localStorageLibrary.execute(libId, null);
	}
	/**
	 * getItem :   Searches a storage area to return the key item.
	 * @param data Input params
	 * param1: Key, required
	 * Key Name of the item to search.
	 * 
	 * Returns Object
	 * 
	 */
	public static Object getItem(Object [] data) {
		int libId = (int)functionIds.get("getitem");
		Object [] respData = localStorageLibrary.execute(libId, data);
		// Returns the raw first result; an empty result array throws.
		return respData[0];
	}
	/**
	 * getKey : Synchronous operation that converts an index to a key.
	 * @param data Input params
	 * param1: Index, required
	 * Index to convert.
	 * 
	 * Returns String
	 * 
	 */
	public static String getKey(Object [] data) {
		// The library name is "key", not "getkey"; it differs from the method name.
		int libId = (int)functionIds.get("key");
		Object [] respData = localStorageLibrary.execute(libId, data);
		// The first result must be a String or null, otherwise the cast throws.
		return (String)respData[0];
	}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	public static void initialize() {
		// Runs once; later calls keep the existing library and map.
		if ( localStorageLibrary == null ) { LocalStorageLibrary localStorageLib = new LocalStorageLibrary();
			localStorageLibrary = localStorageLib;
			functionIds = LuaValues.buildFunctionIdMap(localStorageLibrary);
		}
	}	
	/**
	 * removeItem :    Removes an item.
	 * @param data Input params
	 * param1: Key Name, required
	 * Name of key to remove.
	 * 
	 * Returns null
	 * 
	 */
	public static void removeItem(Object [] data) {
		// Nothing is returned; the library's result is ignored.
		int libId = (int)functionIds.get("removeitem");
		localStorageLibrary.execute(libId, data);
	}
	/**
	 * setItem :    Adds an item.
	 * @param data Input params
	 * param1: Key Name, required
	 * Name of the key.
	 * param2: Key Name, required
	 * Data value of the key.
	 * 
	 * Returns null
	 * 
	 */
	public static void setItem(Object [] data) {
		// Ids are looked up by lowercase name; a missing entry throws on unboxing.
		int libId = (int)functionIds.get("setitem");
		localStorageLibrary.execute(libId, data);
	}
}
