/*
 * Maps two script form calls onto the UI library returned by UiLibraryFactory. showForm and
 * destroyForm become that library's show and destroy method ids, and the call forwards the
 * arguments unchanged and returns whatever the library returns.
 */
package com.solvavo.js.api;

import com.solvavo.api.UiLibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

public final class MvcFormApi implements com.solvavo.libintf.Library {
    /**
     * Static, so each new instance replaces the delegate and the id map for every instance.
     */
    private static Library delegate;
    private static String[] methodNames = { "showForm", "destroyForm" };
    private static HashMap methodIds;
    
    public MvcFormApi(){
	    delegate = UiLibraryFactory.getLibrary();
	   	methodIds = LuaValues.getMethodIds(delegate);  
	}
    
    public Object[] execute(int methodId, Object[] params) {
        Object[] retVal = null;
        // Any id other than 0 or 1 returns null without calling the delegate.
        switch (methodId) {
            case 0:
                retVal = delegate.execute(((Integer)methodIds.get("show")).intValue(), params);
                break;
            case 1:
                retVal = delegate.execute(((Integer)methodIds.get("destroy")).intValue(), params);
                break;
        }
        return retVal;
    }

    public String[] getMethods() {
        return methodNames;
    }
    
    public String getNameSpace() {
        return "_kony.mvc";
    }
}
