/*
 * Static facade exposing one tab widget call, forwarded by numeric id to a lazily built library.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.api.UiLibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

public class Tabwidget {
    private static Library library;
    private static HashMap methodIds;

    private Tabwidget() {
    }

    public static void add(Object[] args) {
        library.execute((Integer) methodIds.get("add"), args);
    }

    /**
     * Calling add before this throws a NullPointerException, since library is still null.
     */
    static void initialize() {
        if (library == null) {
            library = UiLibraryFactory.createTabWidgetLibrary();
            methodIds = LuaValues.mapMethodIds(library);
        }
    }
}
