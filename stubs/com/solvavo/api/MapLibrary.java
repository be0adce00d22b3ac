// Stand-in for the engine's map library, reached only through the nativecodegen facade Map, which
// nothing calls; no library of the project offers these calls (MapApi and MapViewApi have others), so
// navigateto, navigatetolocation and routelocations change nothing.
package com.solvavo.api;

import com.solvavo.libintf.Library;

public final class MapLibrary implements Library {
    private static String[] methodNames = {"navigateto", "navigatetolocation", "routelocations"};

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.map";
    }
}
