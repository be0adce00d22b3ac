package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.DataStoreLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import java.util.HashMap;

import app.animation.LuaValues;

/**
 * Static facade over the data store library; call initialize() before delete, read or save.
 */
public class DataStore {
	private static Library dataStoreLibrary = null;
	private static HashMap functionIds = null;
	private DataStore() {}
	/**
	 * delete :    Deletes a table from an offline database.
	 * @param data Input params, Type given below
	 * param1 :String, required, Valid db objects are :
	 *>OFFLINE_DB_CORE – A table that is larger than 5 MBs.
	 *>OFFLINE_DB_MOD – A table that is smaller in size but of importance, it got special treatment for available memory.
	 * param2 :Table required, Keys of the table
	 * 
	 * returns  true/false depending on the status of delete operation
	 * 
	 */
	public static Boolean delete(Object [] data) {
		// An unregistered name gives a null id and unboxing throws NullPointerException.
		int libId = (int)functionIds.get("delete");
		Object [] respData = dataStoreLibrary.execute(libId, data);
		// The first result must be a Boolean; any other type throws ClassCastException, and an
		// empty array throws.
		return (Boolean)respData[0];
	}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	public static void initialize() {
		// Built only once; the library takes the app context at construction.
		if ( dataStoreLibrary == null ) { DataStoreLibrary dataStoreLib = new DataStoreLibrary(KonyMain.getAppContext());
			dataStoreLibrary = dataStoreLib;
			functionIds = LuaValues.buildFunctionIdMap(dataStoreLibrary);
		}
	}
	/**
	 * read :    Reads data from an offline database.
	 * @param data Input params, Type given below
	 * param1 :String, required, Valid db objects are :
	 *>OFFLINE_DB_CORE – A table that is larger than 5 MBs.
	 *>OFFLINE_DB_MOD – A table that is smaller in size but of importance, it got special treatment for available memory.
	 * param2 :Table required, Keys of the table
	 * 
	 * returns Object
	 */
	public static Object read(Object [] data) {
		// Lookup key is "read"; ids come from the map built in initialize().
		int libId = (int)functionIds.get("read");
		Object [] respData = dataStoreLibrary.execute(libId, data);
		// Null or empty results become LuaNil.nil, so callers always get a value.
		if(respData == null || respData.length == 0) return LuaNil.nil;
		return respData[0];
	}
	/**
	 * save :    Writes data to an offline database.
	 * @param data Input params, Type given below
	 * param1 :String, required, Valid db objects are :
	 *>OFFLINE_DB_CORE – A table that is larger than 5 MBs.
	 *>OFFLINE_DB_MOD – A table that is smaller in size but of importance, it got special treatment for available memory.
	 * param2 :Table required, Keys of the table
	 * 
	 * returns Boolean
	 * 
	 */
	public static Boolean save(Object [] data) {
		int libId = (int)functionIds.get("save");
		Object [] respData = dataStoreLibrary.execute(libId, data);
		// Same contract as delete(): the first result must exist and be a Boolean.
		return (Boolean)respData[0];
	}
}
