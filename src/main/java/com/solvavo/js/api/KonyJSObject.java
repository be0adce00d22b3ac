package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * A table that is the Java peer of a script object; axy holds the script object's handle (0 =
 * none). Subclasses override getTable/setTable to expose their properties.
 */
public class KonyJSObject extends LuaTable {
	/**
	 * Stays 0 until setJSObject is called; the handle is stored as given, unchecked.
	 */
	public long axy = 0L;

	public KonyJSObject() {
	}

	public void setJSObject(long handle) {
		this.axy = handle;
	}

	public long getJSObject() {
		return this.axy;
	}

}
