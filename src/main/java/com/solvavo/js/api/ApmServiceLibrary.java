/*
 * Exposes an APM SDK client to script code. createInstance builds the client and binds it to its
 * script-side handle. execute then dispatches by index into methodNames and expects that client
 * object as the first argument of every call.
 */
package com.solvavo.js.api;

import com.solvavo.apm.ApmSdkClient;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class ApmServiceLibrary extends JSLibrary {
    /**
     * Each name's position is the methodIndex that execute receives, so reordering this array
     * changes which case runs.
     */
    private static String[] methodNames = new String[]{"initWithServiceDoc", "getMetricsService", "setClientParams"};

    @Override
    public final Object createInstance(Object[] params, long jsObject) {
        KonyJSObject objApmSdkClient = new ApmSdkClient();
        objApmSdkClient.setJSObject(jsObject);
        return objApmSdkClient;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] arguments) {
        switch (methodIndex) {
            // Needs at least four arguments, with a LuaTable as the fourth. Fewer arguments give
            // error 100 and a wrong type gives error 101. The whole array, client included, is
            // handed to initSdk.
            case 0: // Initialize
                if (arguments.length > 3) {
                    if (arguments[3] instanceof LuaTable) {
                        ((ApmSdkClient) arguments[0]).initSdk(arguments);
                    } else {
                        throw new LuaError(
                                101,
                                "Error",
                                "Invalid type of parameters to initWithServiceDoc()");
                    }
                } else {
                    throw new LuaError(
                            100, "Error", "Invalid number of arguments to initWithServiceDoc()");
                }
                break;

            case 1: // Get Metrics service
                // With no arguments this falls through to the null return instead of throwing.
                if (arguments.length > 0) {
                    return new Object[]{((ApmSdkClient) arguments[0]).getMetricsService()};
                }
                break;

            case 2: // Set client params
                // A missing or non-table second argument is ignored without error. Only the
                // table's keyed part (map) is passed to the client.
                if (arguments.length > 1 && arguments[1] instanceof LuaTable) {
                    ((ApmSdkClient) arguments[0]).setClientParams(((LuaTable) arguments[1]).map);
                }
                break;
        }

        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return null;
    }
}
