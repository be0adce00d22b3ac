/*
 * Exposes two static calls, online activation and OTP generation, to script code under the
 * BogotaApi namespace. The host picks a function by its position in methods and passes that index
 * with the raw arguments to execute. execute checks the argument count, maps nil to null, and
 * hands four strings to the matching wrapper. Each wrapper converts the returned Hashtable into a
 * LuaTable and pairs it with 0.0, while count mismatches and thrown exceptions produce their own
 * result arrays.
 */
package com.solvavo.ffi;

import com.wellato.bogotaMobileBank.Vasco;
import com.solvavo.api.TableLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The native FFI library for Vasco online activation and OTP generation
 */
public class N_BogotaApi extends JSLibrary {

	Library[] libs = null;
	public static final String activateOnline			= "activateOnline";
	public static final String getOTP			= "getOTP";

	/**
	 * Order matters: execute's case numbers are these positions, so activateOnline is index 0 and
	 * getOTP is index 1.
	 */
	String[] methods   = {activateOnline,getOTP};
	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "BogotaApi";
	}

	/**
	 * Builds a fresh empty array on every call and stores it in libs, so no nested classes are
	 * exposed.
	 */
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
			case 0: {
				// Exactly four arguments are required; three or five return {100.0, "Invalid
				// Params"} without calling the library.
				if(paramLen!=4){
					ret = new Object[2];
					ret[0] = new Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				// Lua nil arguments are passed on as null
				String xfad = null;
				if(params[0] != null && params[0] != LuaNil.nil)
					xfad = (String)params[0];
				String activationPasword = null;
				if(params[1] != null && params[1] != LuaNil.nil)
					activationPasword = (String)params[1];
				String password = null;
				if(params[2] != null && params[2] != LuaNil.nil)
					password = (String)params[2];
				String platformFingerprint = null;
				if(params[3] != null && params[3] != LuaNil.nil)
					platformFingerprint = (String)params[3];

				ret = activateOnline(xfad, activationPasword, password, platformFingerprint);

				break;
			}
			case 1: {
				if(paramLen!=4){
					ret = new Object[2];
					ret[0] = new Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				String staticVectorString = null;
				if(params[0] != null && params[0] != LuaNil.nil)
					staticVectorString = (String)params[0];
				String dynamicVectorString = null;
				if(params[1] != null && params[1] != LuaNil.nil)
					dynamicVectorString = (String)params[1];
				String password = null;
				if(params[2] != null && params[2] != LuaNil.nil)
					password = (String)params[2];
				String plataformFingerprint = null;
				if(params[3] != null && params[3] != LuaNil.nil)
					plataformFingerprint = (String)params[3];

				ret = getOTP(staticVectorString, dynamicVectorString, password, plataformFingerprint);

				break;
			}
			// Any other index leaves ret null, so execute returns null.
			default:
				break;
			}

		}catch(Exception e){
			// A non-string argument fails its cast and lands here, as does a null params array at
			// params.length; both yield the three-element {message, 101.0, message} array.
			ret = new Object[]{e.getMessage(),new Double(101),e.getMessage()};
		}
		return ret;

	}
	public final Object[] activateOnline( String xfad, String activationPasword, String password,String platformFingerprint){
		Hashtable<String,String> retval= Vasco.activateOnline(xfad,activationPasword,password,platformFingerprint);
		LuaTable val =TableLib.convertToLuaTable(retval);
		Object[] ret = {val,new Double(0)};
		return ret;
	}
	public final Object[] getOTP( String staticVectorString,String dynamicVectorString, String password,String plataformFingerprint){
		Hashtable<String,String> retval= Vasco.getOTP(staticVectorString,dynamicVectorString,password,plataformFingerprint);
		LuaTable val =TableLib.convertToLuaTable(retval);
		Object[] ret = {val,new Double(0)};
		return ret;
	}
}
