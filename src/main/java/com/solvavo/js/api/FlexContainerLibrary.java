/*
 * Exposes fifteen flex container methods by forwarding each call to one delegate library shared by
 * every instance. The first constructor call creates the delegate and asks LuaValues for a map
 * from method name to the delegate's own index; later instances reuse both static fields. A
 * caller's index is a position in methodNames, and execute turns it into the delegate's index by a
 * name lookup before passing the arguments through unchanged.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

public final class FlexContainerLibrary implements Library {
    /**
     * Shared by all instances and null until the first constructor runs, so execute needs at least
     * one constructed instance first.
     */
    private static Library library = null;
    /**
     * Maps a method name to the delegate's index as Integer values; filled once, together with
     * library.
     */
    private static HashMap methodIds = null;
    /**
     * A name's position here is the index execute expects, e.g. "scrollToEnd" is 11.
     */
    private static String[] methodNames = {"add", "addAt", "remove", "removeAt", "widgets", "replaceAt", "addAll", "removeAll", "setDefaultUnit", "forceLayout", "scrollToBeginning", "scrollToEnd", "scrollToWidget", "setContentOffset", "executeOnParent"};

    public FlexContainerLibrary() {
        if (library == null) {
            library = new com.solvavo.api.FlexContainerLibrary();
            methodIds = LuaValues.getMethodIndices(library);
        }
    }

    @Override
    public final Object[] execute(int i, Object[] objArr) {
        // A key absent from methodIds makes get return null, and the intValue unboxing then throws
        // NullPointerException.
        Object[] objArr2 = null;
        switch (i) {
            case 0:
                objArr2 = library.execute(((Integer) methodIds.get("add")).intValue(), objArr);
                break;
            case 1:
                objArr2 = library.execute(((Integer) methodIds.get("addat")).intValue(), objArr);
                break;
            case 2:
                objArr2 = library.execute(((Integer) methodIds.get("remove")).intValue(), objArr);
                break;
            case 3:
                objArr2 = library.execute(((Integer) methodIds.get("removeat")).intValue(), objArr);
                break;
            case 4:
                objArr2 = library.execute(((Integer) methodIds.get("widgets")).intValue(), objArr);
                break;
            case 5:
                objArr2 = library.execute(((Integer) methodIds.get("replaceat")).intValue(), objArr);
                break;
            case 6:
                objArr2 = library.execute(((Integer) methodIds.get("addAll")).intValue(), objArr);
                break;
            case 7:
                objArr2 = library.execute(((Integer) methodIds.get("removeAll")).intValue(), objArr);
                break;
            case 8:
                objArr2 = library.execute(((Integer) methodIds.get("setDefaultUnit")).intValue(), objArr);
                break;
            case 9:
                objArr2 = library.execute(((Integer) methodIds.get("forceLayout")).intValue(), objArr);
                break;
            case 10:
                objArr2 = library.execute(((Integer) methodIds.get("scrollToBeginning")).intValue(), objArr);
                break;
            case 11:
                objArr2 = library.execute(((Integer) methodIds.get("scrollToEnd")).intValue(), objArr);
                break;
            case 12:
                objArr2 = library.execute(((Integer) methodIds.get("scrollToWidget")).intValue(), objArr);
                break;
            case 13:
                objArr2 = library.execute(((Integer) methodIds.get("setContentOffset")).intValue(), objArr);
                break;
            case 14:
                objArr2 = library.execute(((Integer) methodIds.get("executeOnParent")).intValue(), objArr);
                break;
            // Indices outside 0 to 14 reach no delegate and give null.
            default:
                return null;
        }
        return objArr2;
    }

    @Override
    public final String[] getMethods() {
        // Returns the shared array itself, so a caller that changes it changes what every instance
        // reports.
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.FlexContainer";
    }
}
