// Stand-in for the engine's chart library, reached only through the nativecodegen facade Chart2D3D, which
// nothing calls; the app has no such widget wrapper, so the calls (setdata, setdatamap, update) change nothing.
package com.solvavo.api;

import com.solvavo.libintf.Library;

public final class ChartLibrary implements Library {
    private static String[] methodNames = {"setdata", "setdatamap", "update"};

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
        return "kony.ui.Chart2D3D";
    }
}
