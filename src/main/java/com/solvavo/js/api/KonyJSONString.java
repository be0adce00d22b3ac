/*
 * Wraps a JSON text and a metadata table for the script engine, and parse hands the wrapper to the
 * engine to be parsed. A native JS object handle, set through setJSObject, ties the wrapper to an
 * engine object. cleanup releases it through the engine and zeroes the handle. If that never
 * happens, finalize posts a PersistentDisposer to the VM handler captured at construction.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.PersistentDisposer;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.VMHandler;

public class KonyJSONString {
	private String content = null;
	private LuaTable metaData = null;
	private VMHandler handler = null;

	//JS object instance reference
	private long  jsObject;

	public KonyJSONString(String inStr, LuaTable inMetaData) {

		content = inStr;
		metaData = inMetaData;
		jsObject = 0;
		handler = KonyMain.getVMHandler();
	}

	public void cleanup() {


		KonyJSONString instance = this;

		KonyMain.getJSEngine().releaseJSONString(instance);

		// cleanup just in case
		jsObject = 0;
	}

	@Override
	protected void finalize() throws Throwable {


		// Zero means no handle was set or cleanup already released it, so nothing is posted.
		if (jsObject != 0) {
			// release the JS object on the VM thread
			handler.post(new PersistentDisposer(jsObject));
		}
	}

	public String getContent() {
		return content;
	}

	public long getJSObject() {
		return jsObject;
	}

	public LuaTable getMetaData() {
		return metaData;
	}

	public boolean parse() {

		return KonyMain.getJSEngine().parseJSONString(this);
	}

	public void setJSObject(long object) {
		jsObject = object;
	}

	@Override
	public String toString() {
		return content;
	}
}
