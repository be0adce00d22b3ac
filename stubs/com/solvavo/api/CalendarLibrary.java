// Stand-in for the engine's calendar library, reached only through the nativecodegen facade Calendar, which
// nothing calls; the app has no such widget wrapper, so the calls (clear) change nothing.
package com.solvavo.api;

import com.solvavo.libintf.Library;

public final class CalendarLibrary implements Library {
    private static String[] methodNames = {"clear"};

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
        return "kony.ui.Calendar";
    }
}
