/*
 * Exposes APM calls to scripts: createInstance builds an ApmMetricsService bound to its script
 * object, and execute validates the arguments for a numbered method and forwards them unchanged to
 * ApmDispatcher.dispatchMessage with a message code. A wrong argument count raises LuaError 100, a
 * wrong type or value raises 101, and a construction failure raises 103. Only getFlowTag and
 * getEventTracking return the dispatcher's result, wrapped in a one-element array; every other
 * case returns null.
 */
package com.solvavo.js.api;

import com.solvavo.apm.ApmDispatcher;
import com.solvavo.apm.ApmMetricsService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ApmLibrary extends JSLibrary {
    /**
     * The index comments give the methodId under which execute handles each name; getMethods
     * returns this array itself, not a copy.
     */
    private static String[] methodNames = new String[]{
            /*0*/"setSessionId",
            /*1*/"setUserId",
            /*2*/"setEventConfig",
            /*3*/"sendEvent",
            /*4*/"setFlowTag",
            /*5*/"clearFlowTag",
            /*6*/"getFlowTag",
            /*7*/"reportError",
            /*8*/"reportHandledException",
            /*9*/"setEventTracking",
            /*10*/"getEventTracking",
            /*11*/"flushEvents",
            /*12*/"sendCustomMetrics",
            /*13*/"setBatchSize"
    };

    @Override
    public final Object createInstance(Object[] args, long jsObject) {
        // Any exception from the service constructor, checked or unchecked, is rethrown as
        // LuaError 103 carrying only its message, so the original exception and its stack are not
        // kept.
        try {
            ApmMetricsService s = new ApmMetricsService(args);
            s.setJSObject(jsObject);
            return s;
        } catch (Exception e) {
            throw new LuaError(103, "Error", e.getMessage());
        }
    }

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        // Checks start at args[1]; args[0] is never inspected here and is passed to the dispatcher
        // with the rest. A methodId outside 0 to 13 matches no case and returns null.
        switch (methodId) {
            //Apm API
            case 0: {
                //setSessionId
                ApmDispatcher.dispatchMessage(0, args);
                return null;
            }
            case 1: {
                //setUserId
                if (args.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");
                } else if (!(args[1] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
                } else {
                    ApmDispatcher.dispatchMessage(1, args);
                    return null;
                }
            }
            case 2: {
                //setEventConfig
                if (args.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");
                } else if (!(args[1] instanceof String)) {

                    throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                } else if (!((String) args[1]).equalsIgnoreCase("Buffer") && !((String) args[1]).equalsIgnoreCase("Instant")) {
                    throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
                } else if (args.length > 2 && !(args[2] instanceof Double)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                } else if (args.length > 3 && !(args[3] instanceof Double)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                } else {
                    ApmDispatcher.dispatchMessage(2, args);
                    return null;
                }
            }
            case 3: {
                //sendEvent
                if (args.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");
                } else if (args[1] != LuaNil.nil && ApmMetricsService.isEventSupported(args[1].toString())) {
                    ApmDispatcher.dispatchMessage(3, args);
                    return null;
                } else {
                    throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
                }
            }
            case 4: {
                //setFlowTag
                if (args.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");
                } else if (!(args[1] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
                } else {
                    ApmDispatcher.dispatchMessage(4, args);
                    return null;
                }
            }
            case 5: {
                //ClearFlowTag
                ApmDispatcher.dispatchMessage(6, args);
                return null;
            }
            case 6: {
                //getFlowTag
                Object flowTag = ApmDispatcher.dispatchMessage(5, args);
                return new Object[]{flowTag};
            }
            case 7: {
                //reportError
                if (args.length < 5) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");
                } else {
                    ApmDispatcher.dispatchMessage(7, args);
                    return null;
                }
            }
            case 8: {
                //reportHandledException
                if (args.length < 5) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");
                } else {
                    ApmDispatcher.dispatchMessage(8, args);
                    return null;
                }
            }
            case 9: {
                //setEventTracking
                if (args.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");
                } else if (args[1] != LuaNil.nil && !(args[1] instanceof LuaTable)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
                } else {
                    ApmDispatcher.dispatchMessage(9, args);
                    return null;
                }
            }
            case 10: {
                //getEventTracking()
                Object tracking = ApmDispatcher.dispatchMessage(10, args);
                return new Object[]{tracking};
            }
            case 11: {
                //flushEvents()
                ApmDispatcher.dispatchMessage(11, args);
                return null;
            }
            case 12: {
                //sendCustomMetrics()
                if (args.length < 3) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");
                } else if (!(args[1] instanceof String) || !(args[2] instanceof LuaTable)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");
                } else {
                    ApmDispatcher.dispatchMessage(12, args);
                    return null;
                }
            }
            case 13: {
                //setBatchSize()
                if (args.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setBatchSize()");
                } else if (!(args[1] instanceof Double)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setBatchSize()");
                } else {
                    ApmDispatcher.dispatchMessage(16, args);
                }
            }
        }
        // Reached by setBatchSize after its dispatch, since that case has no return of its own,
        // and by any unmatched methodId; both yield null.
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }
}
