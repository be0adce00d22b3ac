/*
 * Exposes four global script functions by index: Alert and dismissAlert are forwarded to a shared
 * UiLibraryFactory delegate, createAnimation builds an animation from a table, and
 * makeAffineTransform creates a new kony.ui.AnimationTransform script object. The delegate and its
 * name-to-index map are static and set up by the first constructor call, so forwarding needs an
 * instance to have been constructed.
 */
package com.solvavo.js.api;

import com.solvavo.api.UiLibraryFactory;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.HashMap;

import app.animation.AnimationBuilder;
import app.animation.LuaValues;

public final class GlobalLibrary implements Library {
    private static Library delegate = null;
    /**
     * Maps each delegate method name to the delegate's own index for it, built by
     * LuaValues.methodIndexMap.
     */
    private static HashMap methodIds;
    /**
     * Order defines execute's indexes: 0 Alert, 1 createAnimation, 2 makeAffineTransform, 3
     * dismissAlert.
     */
    private static String[] methodNames = {"Alert", "createAnimation", "makeAffineTransform", "dismissAlert"};

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        com.solvavo.libintf.Library library = delegate;
        HashMap ids = methodIds;
        switch (methodIndex) {
            case 0: {
                // The local index is translated by name to the delegate's index, so the two
                // libraries need not share an ordering.
                return library.execute(((Integer) ids.get("Alert")).intValue(), args);
            }
            case 1: {
                if (args[0] == null || args.length != 1) {
                    throw new LuaError("Invalid parameters specified for widget createAnimation()", 900);
                }
                return new Object[]{AnimationBuilder.build((LuaTable) args[0])};
            }
            case 2: {
                // The incoming args are not read; the object is created with no constructor
                // arguments.
                return new Object[]{KonyJSVM.createJSObject("kony.ui.AnimationTransform", new Object[0])};
            }
            case 3: {
                return library.execute(((Integer) ids.get("dismissAlert")).intValue(), args);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public final String getNameSpace() {
        return "";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    public GlobalLibrary() {
        // Later instances reuse the first delegate and map instead of building new ones.
        if (delegate == null) {
            delegate = new UiLibraryFactory();
            methodIds = LuaValues.methodIndexMap(delegate);
        }
    }
}
