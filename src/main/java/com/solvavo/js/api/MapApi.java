/*
 * Exposes four map helper calls, each passing the raw script arguments to a static MapRoutes
 * method chosen by method id. searchRoutes hands nothing back to the script, while the other three
 * wrap their single result in a one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;

import app.animation.MapRoutes;

public final class MapApi implements Library {

    /**
     * Index 2 is exposed to scripts as decode but calls MapRoutes.decodePath.
     */
    private static String[] methodNames = new String[] { "searchRoutes", "containsLocation", "decode", "distanceBetween" };

    public final Object[] execute(int methodId, Object[] params) {
        Object[] retVal = null;

        switch (methodId) {
            case 0:
                // searchRoutes()
                MapRoutes.searchRoutes(params);
                break;
            case 1:
                // containsLocation
                retVal = new Object[] { MapRoutes.containsLocation(params) };
                break;
            case 2:
                // decodePath
                retVal = new Object[] { MapRoutes.decodePath(params) };
                break;
            case 3:
                // distanceBetween
                retVal = new Object[] { MapRoutes.distanceBetween(params) };
                break;
        }

        // Null for searchRoutes and for any id outside 0 to 3.
        return retVal;
    }

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.map";
    }

}
