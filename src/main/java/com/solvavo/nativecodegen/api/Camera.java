package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.CameraLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

/**
 * Static facade over the camera library; initialize() is public here and must precede
 * releaseRawBytes().
 */
public class Camera {
	private static Library cameraLibrary = null;
	private static HashMap functionIds = null;
	private Camera() {}
	/**
	 * releaseRawBytes :    Releases the byte array returned by the $K.[[$K.convertToRawBytes]] function.
	 * @param data Input params
	 * param1: Byte Array, required
	 * A byte array.
	 * 
	 * Returns null
	 */
	public static void releaseRawBytes(Object [] data) {
		// The id is looked up by lowercase name; an unknown name fails on unboxing.
		int libId = (int)functionIds.get("releaserawbytes");
		cameraLibrary.execute(libId, data);
	}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	public static void initialize() {
		if ( cameraLibrary == null ) { 
			// The result is discarded; only the call itself is made.
			KonyMain.getAppContext();
			CameraLibrary lib = new CameraLibrary();
			cameraLibrary = lib;
			// The id map is built from the library just assigned, so it must come after it.
			functionIds = LuaValues.buildFunctionIdMap(cameraLibrary);
		}
	}	
}
