/*
 * Forwards the two text-box selection calls to a shared TextBoxLibrary. It turns its own method
 * index into the delegate's index by looking up the method name. The delegate and the
 * name-to-index map are static and built by the first constructor call, and later instances reuse
 * them.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import app.animation.LuaValues;

public final class TextBoxSelectionLibrary extends JSLibrary {

    private static String[] methodNames = new String[]{
            "setSelection", "getSelection"
    };

    private static Library delegate;
    private static java.util.HashMap functionIds;


    public TextBoxSelectionLibrary() {

        // Builds the delegate and the id map only once. Every later instance finds them already
        // set.
        if (TextBoxSelectionLibrary.delegate == null) {
            TextBoxSelectionLibrary.delegate = new com.solvavo.api.TextBoxLibrary();
            // Maps the delegate's method names to indexes, and execute casts each looked-up value
            // to Integer.
            TextBoxSelectionLibrary.functionIds = LuaValues.toIdMap(TextBoxSelectionLibrary.delegate);
        }
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        switch (methodIndex) {
            case 0: // setSelection
                // The args array is passed through unchanged. Any index other than 0 or 1 returns
                // null.
                return delegate.execute((Integer) functionIds.get("setSelection"), args);
            case 1: // getSelection
                return delegate.execute((Integer) functionIds.get("getSelection"), args);
        }
        return null;
    }

    @Override
    public final String[] getMethods() {
        return TextBoxSelectionLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.textbox2";
    }
}
