// Stand-in for the engine's picker view library, reached only through the nativecodegen facade PickerView, which
// nothing calls; the facade looks none of its methods up and the app has no such widget wrapper.
package com.solvavo.api;

import com.solvavo.libintf.Library;

public final class PickerViewLibrary implements Library {
    private static String[] methodNames = {};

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
        return "kony.ui.PickerView";
    }
}
