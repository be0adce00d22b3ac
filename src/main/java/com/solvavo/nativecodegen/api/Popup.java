/*
 * Static facade for popup calls. Each public method looks up its lowercase name in the shared id
 * map and forwards its argument array to the single library instance.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.api.UiLibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

public class Popup {
    private static Library library;
    private static HashMap methodIds;

    private Popup() {
    }

    public static void add(Object[] args) {
        library.execute((Integer) methodIds.get("add"), args);
    }

    public static void destroy(Object[] args) {
        library.execute((Integer) methodIds.get("destroy"), args);
    }

    public static void dismiss(Object[] args) {
        library.execute((Integer) methodIds.get("dismiss"), args);
    }

    /**
     * Must run before any other method here, because both static fields stay null until then.
     * Later calls leave the existing instance and map unchanged.
     */
    static void initialize() {
        if (library == null) {
            library = UiLibraryFactory.createPopupLibrary();
            methodIds = LuaValues.mapMethodIds(library);
        }
    }

    public static void setContext(Object[] args) {
        library.execute((Integer) methodIds.get("setcontext"), args);
    }

    public static void show(Object[] args) {
        library.execute((Integer) methodIds.get("show"), args);
    }
}
