package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ContactsLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import java.util.HashMap;

import app.animation.LuaValues;

/**
 * Static facade over the contacts library; initialize() must precede every call.
 */
public class Contacts {
	private static Library contactsLibrary = null;
	private static HashMap functionIds = null;
	private Contacts() {}
	/**
	 * add :    Adds a contact.
	 * @param data Input params
	 * param1: Table, required
	 * Table obtained from $K.contactsfrom[[$K.getContactsFactory()]].
	 * 
	 * param2: Boolean
	 * Specifies whether a contact is added to the offline database of contacts.
	 * 
	 * Returns status of the contact added as Boolean.
	 * 
	 */
	public static Object add(Object [] data) {
		// Ids are stored as Integer under lowercase names; a missing name throws on unboxing.
		int libId = (int)functionIds.get("add");
		Object [] respData = contactsLibrary.execute(libId, data);
		// Assumes at least one result; a null or empty array throws here, unlike delete().
		return respData[0];
	}
	/**
	 * delete :    Deletes a contact.
	 * @param data Input params
	 * param1: Table, required
	 * Table obtained from $K.contactsfrom[[$K.getContactsFactory()]].
	 * 
	 * param2: Boolean
	 * Specifies whether a contact is deleted from the offline database of contacts.
	 * 
	 * Returns status of the contact deleted as Boolean
	 * 
	 */
	public static Object delete(Object [] data) {
		// The library's id for this name must be registered under the key "delete".
		int libId = (int)functionIds.get("delete");
		Object [] respData = contactsLibrary.execute(libId, data);
		// An empty or null result is mapped to LuaNil.nil instead of throwing.
		if(respData == null || respData.length == 0) return LuaNil.nil;
		return respData[0];
	}
	/**
	 * find :   Searches contacts using filter.
	 * @param data Input params
	 * param1: Table, required
	 * Table that defines the field for which filter is to be applied.
	 * 
	 * param2: Table
	 * Object containing various attributes options.
	 * 
	 * param3: Function
	 * Name of the callback function.
	 * 
	 * Returns A table of Records.
	 * 
	 */
	public static Object find(Object [] data) {
		int libId = (int)functionIds.get("find");
		Object [] respData = contactsLibrary.execute(libId, data);
		// As in add(), only the first result is returned, and an empty array would throw.
		return respData[0];
	}
	/**
	static void initialize() : This is internal method does the initialization work for this api
	*/
	public static void initialize() {
		// Needs the app context, so it should run after the application is available.
		if ( contactsLibrary == null ) { ContactsLibrary contactsLib = new ContactsLibrary(KonyMain.getAppContext());
			contactsLibrary = contactsLib;
			functionIds = LuaValues.buildFunctionIdMap(contactsLibrary);
		}
	}	
}
