/*
 * Static facade that forwards picker calls to one library object; initialize must run first, then
 * each public method maps its lowercase name to an id and passes the array through.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.api.UiLibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

public class PickerView {
    private static Library library;
    private static HashMap methodIds;

    private PickerView() {
    }

    public static void setComponentData(Object[] args) {
        library.execute((Integer) methodIds.get("setcomponentdata"), args);
    }

    public static void setSelectedKeyInComponent(Object[] args) {
        library.execute((Integer) methodIds.get("setselectedkeyincomponent"), args);
    }

    /**
     * Package-private; only the first call builds the library and its id map, and later calls keep
     * both.
     */
    static void initialize() {
        if (library == null) {
            library = UiLibraryFactory.createPickerViewLibrary();
            methodIds = LuaValues.mapMethodIds(library);
        }
    }
}
