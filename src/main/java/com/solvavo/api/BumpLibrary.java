/*
 * execute switches on the method's index in methodNames. Before any manager call it checks the
 * argument count (error 100) and the argument types (error 101), and it always returns null, so
 * the script calls return nothing. Each call gets the manager through BumpManager.getInstance with
 * a new LocalBumpService; an unknown id does nothing.
 */
package com.solvavo.api;

import com.solvavo.android.LuaTableConverter;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.valtano.bumpapi.BumpManager;
import com.valtano.bumpapi.LocalBumpService;

/**
 * The kony.bump library: startBump(input1, input2, input3, onStatus, onData) starts a session
 * through BumpManager with a BumpCallbackAdapter as its listener, sendBumpData(table) sends the
 * table's JSON text as bytes, disconnect() ends the session.
 */
public final class BumpLibrary implements Library {
	/**
	 * The order of these names must match the case numbers in execute.
	 */
	private static String[] methodNames = {"startBump", "sendBumpData", "disconnect"};

	public final Object[] execute(int methodId, Object[] args) {
		BumpManager manager = BumpManager.getInstance(new LocalBumpService());
		switch (methodId) {
			case 0: {
				if (args == null || args.length < 5) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.bump.startBump()");
				}
				if (!(args[0] instanceof String) || !(args[1] instanceof String) || !(args[2] instanceof String)
						|| !(args[3] instanceof Function) || !(args[4] instanceof Function)) {
					throw new LuaError(101, "Error", "Invalid type of arguments for kony.bump.startBump()");
				}
				// args[3] receives status callbacks and args[4] receives data callbacks; the
				// listener is installed before the session is started.
				manager.setListener(new BumpCallbackAdapter(new CallbackDispatcher(), (Function) args[3], (Function) args[4]));
				manager.startBump((String) args[0], (String) args[1], (String) args[2]);
				break;
			}
			case 1: {
				if (args == null || args.length < 1) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.bump.sendBumpData()");
				}
				if (!(args[0] instanceof LuaTable)) {
					throw new LuaError(101, "Error", "Invalid type of arguments for kony.bump.sendBumpData()");
				}
				// Indent 0 gives compact JSON text, which is encoded with the platform default
				// charset; if the conversion fails, an empty string means zero bytes are sent.
				manager.sendBumpData(LuaTableConverter.convert((LuaTable) args[0], 0).getBytes());
				break;
			}
			// disconnect takes no arguments and ignores any that are given.
			case 2:
				manager.disconnect();
				break;
			default:
				break;
		}
		return null;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.bump";
	}
}
