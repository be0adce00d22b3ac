/*
 * Exposes one library call, unzip in the kony.io namespace, which extracts a zip file into an
 * existing folder through JsRuntimeState.unzip. execute dispatches on idx: index 0 is unzip, and
 * any other index does nothing and returns null.
 */
package com.solvavo.api;

import com.solvavo.android.JsRuntimeState;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class PageContainer implements Library {
	public final Object[] execute(int idx, Object[] args) {
		String srcFile = null;
		String destFolder = null;
		Object[] retObjs = null;

		switch (idx) {
			case 0:
				// Fewer than two arguments fail with code 100, and any arguments past the second
				// are ignored.
				if (args.length < 2) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.io.unzip()");
				} else {
					if (args.length > 0 && args[0] instanceof String) {
						srcFile = (String)args[0];
					}

					if (args.length > 1 && args[1] instanceof String) {
						destFolder = (String)args[1];
					}

					// A non-string in either slot leaves that slot null and gives code 101. A
					// missing source file or destination folder gives code 100 instead.
					if (srcFile == null || destFolder == null) {
						throw new LuaError(101, "Error", "Invalid type of arguments for kony.io.unzip()");
					} else {
						File f1 = new File(srcFile);
						if (!f1.exists()) {
							throw new LuaError(100, "Error", "Source file missing for kony.io.unzip()");
						} else {
							File f2 = new File(destFolder);
							if (!f2.exists()) {
								throw new LuaError(100, "Error", "Destination folder missing for kony.io.unzip()");
							} else {
								JsRuntimeState.unzip(f1, destFolder);
								break;
							}
						}
					}
				}
		}

		return retObjs;
	}

	public final String[] getMethods() {
		return new String[]{"unzip"};
	}

	public final String getNameSpace() {
		return "kony.io";
	}
}
