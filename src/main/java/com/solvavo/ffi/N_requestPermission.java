/*
 * Exposes one no-argument call, checkPermissions, under the requestPermission namespace; execute
 * dispatches index 0 to it only after confirming that no arguments were passed.
 */
package com.solvavo.ffi;

import co.com.quaranex.bancamovil.permissionffi.PermisosKony;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

/**
 * The native FFI includes a library for 
 * request permission library 
 */
public class N_requestPermission extends JSLibrary {

	Library[] libs = null;
	public static final String checkPermissions			= "checkPermissions";

	String[] methods   = {checkPermissions};
	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "requestPermission";
	}

	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}


	@Override
	public Object[] execute(int index, Object[] params) {
		Object ret[] = null;
		try {
			int paramLen = params.length;
			switch (index) {
			case 0:
				// Passing any argument returns {100.0, "Invalid Params"} and skips the permission
				// check entirely.
				if(paramLen!=0){
					ret = new Object[2];
					ret[0] = new Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				
				ret = checkPermissions();

				break;
			default:
				break;
			}

		}catch(Exception e){
			ret = new Object[]{e.getMessage(),new Double(101),e.getMessage()};
		}
		return ret;

	}
	/**
	 * The imported check's result is not read, so the script receives nil with 0.0 unless the
	 * check throws, which execute turns into {message, 101.0, message}.
	 */
	public final Object[] checkPermissions(){

		PermisosKony.checkPermissions();
		Object[] ret = {LuaNil.nil,new Double(0)};
		return ret;
	}

}
