/*
 * Static facade for timer calls, routed through a SessionCache instance whose method ids are
 * mapped after construction.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.api.SessionCache;

import java.util.HashMap;

import app.animation.LuaValues;

public class Timer {
    private static SessionCache library;
    private static HashMap methodIds;

    private Timer() {
    }

    public static void cancel(Object[] args) {
        library.execute((Integer) methodIds.get("cancel"), args);
    }

    public static void initialize() {
        if (library == null) {
            library = new SessionCache();
            methodIds = LuaValues.mapMethodIds(library);
        }
    }

    public static void schedule(Object[] args) {
        library.execute((Integer) methodIds.get("schedule"), args);
    }

    /**
     * Only call here that returns data: the first result element cast to Double, or null when
     * execute returns null. A non-null result needs at least one element.
     */
    public static Double setCallback(Object[] args) {
        Object[] result = library.execute((Integer) methodIds.get("setcallback"), args);
        return result != null ? (Double) result[0] : null;
    }
}
