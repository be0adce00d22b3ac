/*
 * Static facade for push registration calls. It forwards each argument array to a PushLibrary that
 * it constructs directly instead of through the factory.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.api.PushLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

public class Push {
    private static Library library;
    private static HashMap methodIds;

    private Push() {
    }

    public static void deregister(Object[] args) {
        library.execute((Integer) methodIds.get("deregister"), args);
    }

    /**
     * Public, unlike the UI facades' initializers. The null check means repeat calls keep the
     * first library and id map.
     */
    public static void initialize() {
        if (library == null) {
            library = new PushLibrary();
            methodIds = LuaValues.mapMethodIds(library);
        }
    }

    public static void register(Object[] args) {
        library.execute((Integer) methodIds.get("register"), args);
    }

    public static void setCallbacks(Object[] args) {
        library.execute((Integer) methodIds.get("setcallbacks"), args);
    }
}
