/*
 * Exposes one no-argument call under the rootDetection namespace that returns the string from
 * RootDetection.testRootAndroid paired with 0.0.
 */
package com.solvavo.ffi;

import com.wellato.bogotaMobileBank.RootDetection;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class N_rootDetection extends JSLibrary {

	Library[] libs = null;
	public static final String rootDetec			= "rootDetec";



	String[] methods   = {rootDetec};
	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "rootDetection";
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
				// Any argument yields {100.0, "Invalid Params"}; an index other than 0 leaves ret
				// null.
				if(paramLen!=0){
					ret = new Object[2];
					ret[0] = new Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				
				ret = rootDetec();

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
	 * The string is returned as the library gives it, so the calling script must interpret it; a
	 * thrown exception instead becomes {message, 101.0, message}.
	 */
	public final Object[] rootDetec(){
		String val=RootDetection.testRootAndroid();
		Object[] ret = {val,new Double(0)};
		return ret;
	}

}
