/*
 * Implements the map widget's script methods in two layers: execute chooses the thread, and
 * dispatch checks the arguments and forwards them to the ViewProperties widget that each call
 * passes first. getBounds and setCalloutVisibility are dispatched on the calling thread, so
 * getBounds can hand back its result. Every other method is wrapped in a MapViewTask and given to
 * KonyMain.runOnMainThread, and execute returns null for it whatever dispatch produces. Both
 * layers find ids by name through the methodIds map built in the constructor, not by fixed case
 * numbers.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ViewProperties;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import app.animation.LuaValues;

public final class MapViewApi implements Library {

    /**
     * These are the names that execute and dispatch look up in methodIds. If the map lacks a
     * looked-up name, the Integer unboxing throws NullPointerException before any branch runs.
     */
    private static String[] methodNames = new String[] { "navigateTo", "navigateToLocation", "addPolyline", "removePolyline", "dismissCallout",
            "getBounds", "clear", "addPolygon", "removePolygon", "addCircle", "removeCircle", "addPin", "addPins", "removePin", "removePins", "updatePin",
            "updatePins", "setCalloutVisibility"};
    // method name to method id
    private HashMap methodIds;

    public MapViewApi() {
        // Every lookup in execute and dispatch reads this map, so it is filled once per instance,
        // before any call can arrive.
        methodIds = LuaValues.getMethodIds(this);
    }

    /**
     * Package-private so MapViewTask can run it later. It compares methodId with each name's id in
     * order, so an id that matches no name falls through every branch and returns null.
     */
    final Object[] dispatch(int methodId, Object[] params) {
        Object[] retVal = null;
        if (methodId == ((Integer) methodIds.get("navigateTo")).intValue()) {
            // Exactly three arguments: the widget, a start index and an animate flag.
            if (params == null || params.length != 3) {
                // invalid no of arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method", 11001);
            }

            // Both values go through LuaValues.coerce, and the casts need a Double and a Boolean
            // back. intValue drops the fraction, so 2.7 navigates to index 2 and -0.5 to index 0.
            int startIndex = ((Double) LuaValues.coerce(params[1], 1)).intValue();
            boolean animate =((Boolean) LuaValues.coerce(params[2], 0)).booleanValue();

            ((ViewProperties) params[0]).navigateTo(startIndex, animate);

        } else if (methodId == ((Integer) methodIds.get("navigateToLocation")).intValue()) {
            // Exactly four arguments: widget, location table, animate flag and callout flag. The
            // location is cast straight to LuaTable, while both flags are coerced.
            if (params == null || params.length != 4) {
                // invalid no of arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method", 11001);
            }

            boolean animate =((Boolean) LuaValues.coerce(params[2], 0)).booleanValue();
            boolean calloutVisible =((Boolean) LuaValues.coerce(params[3], 0)).booleanValue();

            ((ViewProperties) params[0]).navigateToLocation((LuaTable) params[1], animate, calloutVisible);

        } else if (methodId == ((Integer) methodIds.get("addPolyline")).intValue()) {
            if (params == null || params.length != 2) {
                // invalid no of arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method", 11001);
            }

            ((ViewProperties) params[0]).addPolyline((LuaTable) params[1]);

        } else if (methodId == ((Integer) methodIds.get("removePolyline")).intValue()) {
            // The polyline id is cast to String, so it must already be a string, not a number.
            if (params == null || params.length != 2) {
                // invalid no of arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method", 11001);
            }

            ((ViewProperties) params[0]).removePolyline((String) params[1]);

        } else if (methodId == ((Integer) methodIds.get("dismissCallout")).intValue()) {
            // One argument is enough. A location table is passed on only when exactly two
            // arguments are given; any other count passes null.
            if (params == null || params.length <= 0) {
                // invalid no of arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method", 11001);
            }

            ((ViewProperties) params[0]).dismissCallout(params.length == 2 ? (LuaTable) params[1] : null);

        } else if (methodId == ((Integer) methodIds.get("getBounds")).intValue()) {
            // Any non-zero count is accepted and extra arguments are ignored. This is the only
            // branch that fills retVal, wrapping the bounds in a one-element array.
            if (params == null || params.length <= 0) {
                // invalid no of arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget getBounds() method", 11001);
            }

            retVal = new Object[] { ((ViewProperties) params[0]).getBounds() };
        } else if (methodId == ((Integer) methodIds.get("clear")).intValue()) {
            // Exactly one argument, the widget itself.
            if (params == null || params.length != 1) {
                // invalid no of arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget clear() method", 11001);
            }

            ((ViewProperties) params[0]).clear();

        } else if (methodId == ((Integer) methodIds.get("addPolygon")).intValue()) {
            // From here on, each check needs at least two arguments and tests the second one's
            // type up front, so extra trailing arguments pass and are ignored.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method", 11001);
            }

            ((ViewProperties) params[0]).addPolygon((LuaTable) params[1]);
        } else if (methodId == ((Integer) methodIds.get("removePolygon")).intValue()) {
            // Any non-nil id is accepted and converted with toString, so a Double 3.0 reaches the
            // widget as "3.0".
            if (params == null || params.length <= 1 || params[1] == null || params[1] == LuaNil.nil) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method", 11001);
            }

            ((ViewProperties) params[0]).removePolygon(params[1].toString());

        } else if (methodId == ((Integer) methodIds.get("addCircle")).intValue()) {
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addCircle() method", 11001);
            }

            ((ViewProperties) params[0]).addCircle((LuaTable) params[1]);
        } else if (methodId == ((Integer) methodIds.get("removeCircle")).intValue()) {
            // Same id rule as removePolygon.
            if (params == null || params.length <= 1 || params[1] == null || params[1] == LuaNil.nil) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method", 11001);
            }

            ((ViewProperties) params[0]).removeCircle(params[1].toString());

        } else if (methodId == ((Integer) methodIds.get("addPin")).intValue()) {
            // All six pin branches repeat this check unchanged: the second argument must be a
            // LuaTable.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPin() method", 11001);
            }

            ((ViewProperties) params[0]).addPin((LuaTable) params[1]);
        } else if (methodId == ((Integer) methodIds.get("addPins")).intValue()) {
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPins() method", 11001);
            }

            ((ViewProperties) params[0]).addPins((LuaTable) params[1]);
        } else if (methodId == ((Integer) methodIds.get("removePin")).intValue()) {
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePin() method", 11001);
            }

            ((ViewProperties) params[0]).removePin((LuaTable) params[1]);
        } else if (methodId == ((Integer) methodIds.get("removePins")).intValue()) {
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePins() method", 11001);
            }

            ((ViewProperties) params[0]).removePins((LuaTable) params[1]);
        } else if (methodId == ((Integer) methodIds.get("updatePin")).intValue()) {
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePin() method", 11001);
            }

            ((ViewProperties) params[0]).updatePin((LuaTable) params[1]);
        } else if (methodId == ((Integer) methodIds.get("updatePins")).intValue()) {
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePins() method", 11001);
            }

            ((ViewProperties) params[0]).updatePins((LuaTable) params[1]);
        } else if (methodId == ((Integer) methodIds.get("setCalloutVisibility")).intValue()) {
            // Needs at least three arguments. Unlike navigateTo, the flag is not coerced, so only
            // an actual Boolean passes, and the table comes third.
            if (params == null || params.length <= 2 || !(params[1] instanceof Boolean) || !(params[2] instanceof LuaTable)) {
                // invalid arguments
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method", 11001);
            }

            ((ViewProperties) params[0]).setCalloutVisibility((Boolean) params[1], (LuaTable) params[2]);
        }
        return retVal;
    }

    /**
     * Both direct-call ids are looked up on every call. A queued task keeps the same params array,
     * so dispatch sees any change the caller makes to it before the task runs.
     */
    public final Object[] execute(int methodId, Object[] params) {
        Object[] retVal = null;
        if (methodId == ((Integer) methodIds.get("getBounds")).intValue()
        		|| methodId == ((Integer)methodIds.get("setCalloutVisibility")).intValue()) {
        	retVal = dispatch(methodId, params);
        } else {
        	 // Whatever dispatch returns inside the task is discarded.
        	 KonyMain.runOnMainThread(new MapViewTask(this, methodId, params));
        }
        return retVal;
    }

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.ui.Map";
    }

}
