/*
 * Wraps the SDK metrics service for the script layer. Requests arrive on the ApmDispatcher thread
 * as Object arrays: slot 0 is this service, and later slots are script values coerced to strings
 * or numbers. Most calls do nothing until setState(1), then forward to the SDK and swallow its
 * exceptions, while events built natively by ApmEventListener come through dispatchEvent. Several
 * paths also copy the event to every IKonyAPMProvider in KonyAPM.listeners. The list given to
 * setCrashReporting decides which event types isEventEnabled accepts and whether the crash
 * reporter is installed.
 */
package com.solvavo.apm;

import android.os.Handler;

import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.common.KonyException;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import app.animation.LuaValues;
import app.animation.ServiceTracker;

public final class ApmMetricsService extends KonyJSObject {

    /**
     * Persistent VM handle made in setJSObject; ApmSdkClient disposes it and resets it to 0.
     */
    long jsPersistent = 0;
    /**
     * Copied from ApmSdkClient's state; only 1 lets the request methods act.
     */
    private int state = 0;
    private com.wellato.sdk.services.metrics.MetricsService metricsService = null;
    /**
     * Event type names from the script table given to setCrashReporting; while null,
     * isEventEnabled is false for every type.
     */
    private Vector enabledEvents = null;

    /**
     * Read and written directly by ApmDispatcher on the caller's thread, not on the dispatcher
     * thread.
     */
    public Object userContext = null;
    public Object flowContext = null;

    private KonyClient konyClient = null;
    /**
     * Records, for each script object handle, whether that object enabled Crash; the reporter
     * stays installed while any entry is true.
     */
    private Hashtable crashListeners = new Hashtable(2);

    private static Hashtable eventTypeMap = null;

    static {
        // Maps script event type names to SDK event types; a name that is not listed maps to null
        // when sent.
        eventTypeMap = new Hashtable(12);
        eventTypeMap.put("FormEntry", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_FORM_ENTRY);
        eventTypeMap.put("FormExit", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_FORM_EXIT);
        eventTypeMap.put("Gesture", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_GESTURE);
        eventTypeMap.put("Crash", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_CRASH);
        eventTypeMap.put("Custom", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_CUSTOM);
        eventTypeMap.put("Error", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_ERROR);
        eventTypeMap.put("HandledException", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_EXCEPTION);
        eventTypeMap.put("Orientation", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_ORIENTATION);
        eventTypeMap.put("ServiceRequest", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST);
        eventTypeMap.put("ServiceResponse", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE);
        eventTypeMap.put("Touch", com.wellato.sdk.services.metrics.MetricsService.EventType.EVENT_TYPE_TOUCH);
    }

    public ApmMetricsService(Object params[]) throws Exception {
        try {
            // params[0] must be an ApmSdkClient; otherwise konyClient stays null, the
            // getMetricsService call throws, and the exception reaches the creator.
            if (params.length > 0) {
                if (params[0] instanceof ApmSdkClient) {
                    konyClient = ((ApmSdkClient) params[0]).konyClient; //get sdkClient
                }
            }

            metricsService = konyClient.getMetricsService();
            if (metricsService == null) {
                throw new Exception("Not able to create SDK MetricsService Object");
            }

            //register event listener
            ServiceTracker.register(new ApmEventListener(this));

            // This Handler binds to the constructing thread's Looper, so the crash check runs only
            // after the current call returns. By then ApmSdkClient.getMetricsService can have
            // activated KonyAPM, without which dispatchMessage discards message 14.
            Handler handler = new Handler();
            //send a pending crash report, if any
            handler.post(new CrashReportTask(this));

        }catch (Exception e) {
            throw e;
        }
    }

    /**
     * Only names present in eventTypeMap count as supported; null gives false.
     */
    public static boolean isEventSupported(String eventType) {
        boolean isSupported = false;
        if (eventType != null) {
            isSupported = eventTypeMap.containsKey(eventType);
        }
        return isSupported;
    }

    public final void dispatchEvent(KonyAPMEvent event) {
        try {
            // An unknown eventType gives a null SDK type. Any SDK exception is swallowed, so the
            // providers still receive the event.
            com.wellato.sdk.services.metrics.MetricsService.EventType etype = (com.wellato.sdk.services.metrics.MetricsService.EventType) eventTypeMap.get(event.eventType);
            metricsService.sendEvent(etype, event.subEventType, event.formId, event.widgetId, event.flowTag, event.metaData);
        }  catch (Exception e) {
        }

        int count = KonyAPM.getListenerCount();
        if (count > 0) {
            for (IKonyAPMProvider provider: (ArrayList<IKonyAPMProvider>) KonyAPM.listeners) {
                provider.sendEvent(event);
            }
        }
        // The event is recycled only after every provider's sendEvent has returned.
        if (event != null) {
            event.recycle();
        }
    }

    public final void setUserId(Object params[]) {
        if (state == 1) {
            Object obj = null;
            String userId = null;
            if (params.length > 1) {
                // Coercion type 2 yields a string; a missing argument, or one that coerces to
                // null, passes a null user id to the SDK and the providers alike.
                obj = LuaValues.coerceType(params[1], 2);
                if (obj != null) {
                    userId = (String) obj;
                }
            }
            metricsService.setUserId(userId);
            int count = KonyAPM.getListenerCount();
            if (count > 0) {
                for (IKonyAPMProvider provider: (ArrayList<IKonyAPMProvider>) KonyAPM.listeners) {
                    provider.setUserId(userId);
                }
            }
        }
    }

    public final void setFlowTag(Object[] params) {
        if (state == 1) {
            Object obj = null;
            String flow = null;
            if (params.length > 1) {
                obj = LuaValues.coerceType(params[1], 2);
                if (obj != null) {
                    flow = (String) obj;
                }
            }
            // SDK failures are printed, not rethrown.
            try {
                metricsService.setFlowTag(flow);
            } catch (KonyException e) {
                e.printStackTrace();
            }
        }
    }

    public final void clearFlowTag() {
        if (state == 1) {
            metricsService.clearFlowTag();
        }
    }

    /**
     * The check only guards params.length >= 3. params[3] is read only when present; otherwise
     * the default buffer size is used.
     */
    public final void setEventConfig(Object[] params) {
        // Example: {service, "instant", 30} gives INSTANT with a timeout of 30 and a buffer of
        // 1000; a mode that is neither Instant nor Buffer keeps BUFFER.
        if (state == 1 && params.length >= 3) {
            com.wellato.sdk.services.metrics.MetricsService.EventConfigType confType = com.wellato.sdk.services.metrics.MetricsService.EventConfigType.CONF_TYPE_BUFFER;
            Object value = null;

            value = LuaValues.coerceType(params[1], 2);
            if (value != null && value instanceof String) {
                if (((String)value).equalsIgnoreCase("Instant")) {
                    confType = com.wellato.sdk.services.metrics.MetricsService.EventConfigType.CONF_TYPE_INSTANT;
                } else if (((String)value).equalsIgnoreCase("Buffer")) {
                    confType = com.wellato.sdk.services.metrics.MetricsService.EventConfigType.CONF_TYPE_BUFFER;
                }
            }

            int eventTimeout = 15;//Default timeout
            value = LuaValues.coerceType(params[2], 1);
            if (value != null) {
                // Fractions are truncated by intValue, e.g. 12.9 becomes 12.
                eventTimeout = ((Double)value).intValue();
            }

            int eventBufferSize = 1000; //Default buffer size is 1000
            value = params.length > 3 ? LuaValues.coerceType(params[3], 1) : null;
            if (value != null) {
                eventBufferSize = ((Double)value).intValue();
            }

            try {
                metricsService.setEventConfig(confType, eventTimeout, eventBufferSize);
            } catch (KonyException e) {
            }
        }
    }

    public final void sendEvent(Object params[]) {
        if (state == 1) {
            Object obj = null;
            String type = null;
            String subtype = null;
            String formid = null;
            String widgetid = null;
            String flowTag = null;
            String metaData = null;

            // Slots 1 to 6 are type, subtype, form id, widget id, flow tag and metadata; each
            // missing slot stays null.
            if (params.length > 1) {
                obj = LuaValues.coerceType(params[1], 2);
                if (obj != null) {
                    type = (String) obj;
                }
            }
            if (params.length > 2) {
                obj = LuaValues.coerceType(params[2], 2);
                if (obj != null) {
                    subtype = (String) obj;
                }
            }
            if (params.length > 3) {
                obj = LuaValues.coerceType(params[3], 2);
                if (obj != null) {
                    formid = (String) obj;
                }
            }
            if (params.length > 4) {
                obj = LuaValues.coerceType(params[4], 2);
                if (obj != null) {
                    widgetid = (String) obj;
                }
            }
            if (params.length > 5) {
                obj = LuaValues.coerceType(params[5], 2);
                if (obj != null) {
                    flowTag = (String) obj;
                }
            }
            if (params.length > 6) {
                obj = LuaValues.coerceType(params[6], 2);
                if (obj != null) {
                    metaData = (String) obj;
                }
            }

            // type must be a key of eventTypeMap, otherwise the SDK receives a null event type.
            com.wellato.sdk.services.metrics.MetricsService.EventType etype = (com.wellato.sdk.services.metrics.MetricsService.EventType) eventTypeMap.get(type);
            try {
                metricsService.sendEvent(etype, subtype, formid, widgetid, flowTag, metaData);
            } catch (Exception e) {
            }

            // Providers get a temporary KonyAPMEvent built from the same values, which is recycled
            // after all of them have been called.
            int count = KonyAPM.getListenerCount();
            if (count > 0) {
                KonyAPMEvent event = KonyAPMEvent.obtain(widgetid, type, subtype);
                event.formId = formid;
                event.flowTag = flowTag;
                event.metaData = metaData;

                for (IKonyAPMProvider provider: (ArrayList<IKonyAPMProvider>) KonyAPM.listeners) {
                    provider.sendEvent(event);
                }
                event.recycle();
            }
        }
    }

    public final void sendCustomMetrics(Object[] params) {
        // Needs slots 1 and 2; nil or null in them gives a null event type or a null payload.
        if (state == 1 && params.length >= 3) {
            String eventType = null;

            if (params[1] != null && params[1] != LuaNil.nil) {
                eventType = params[1].toString();
            }

            Object obj = null;
            if (params[2] != null && params[2] != LuaNil.nil) {
                obj = params[2];
            }

            try {
                // A table with array entries becomes a JSON array of its list part, and any keyed
                // part is ignored; otherwise its map part becomes a JSON object. Other values go
                // to the SDK unchanged.
                if (obj instanceof LuaTable) {
                    LuaTable table = (LuaTable) obj;
                    if (table.list.size() > 0) {
                        obj = com.solvavo.android.LuaTableConverter.listToJson(table.list);
                    } else {
                        obj = com.solvavo.android.LuaTableConverter.mapToJson(table.map);
                    }
                }
                metricsService.sendCustomMetrics(eventType, obj);
            } catch (Exception e) {
            }
        }
    }

    public final void reportError(Object params[]) {
        if (state == 1) {
            Object obj = null;
            String errCode = null;
            String message = null;
            String className = null;
            String stackTrace = null;

            // Slots 1 to 4 are error code, message, class name and stack trace.
            if (params.length > 1) {
                obj = LuaValues.coerceType(params[1], 2);
                if (obj != null) {
                    errCode = (String) obj;
                }
            }
            if (params.length > 2) {
                obj = LuaValues.coerceType(params[2], 2);
                if (obj != null) {
                    message = (String) obj;
                }
            }
            if (params.length > 3) {
                obj = LuaValues.coerceType(params[3], 2);
                if (obj != null) {
                    className = (String) obj;
                }
            }
            if (params.length > 4) {
                obj = LuaValues.coerceType(params[4], 2);
                if (obj != null) {
                    stackTrace = (String) obj;
                }
            }

            try {
                metricsService.reportError(errCode, message, className, stackTrace);
            } catch (KonyException e) {
            }
        }
    }

    public final void reportHandledException(Object[] params) {
        if (state == 1) {
            Object obj = null;
            String name = null;
            String report = null;
            String formId = null;
            String widgetId = null;

            // Slots 1 to 4 are name, report, form id and widget id.
            if (params.length > 1) {
                obj = LuaValues.coerceType(params[1], 2);
                if (obj != null) {
                    name = (String) obj;
                }
            }
            if (params.length > 2) {
                obj = LuaValues.coerceType(params[2], 2);
                if (obj != null) {
                    report = (String) obj;
                }
            }
            if (params.length > 3) {
                obj = LuaValues.coerceType(params[3], 2);
                if (obj != null) {
                    formId = (String) obj;
                }
            }
            if (params.length > 4) {
                obj = LuaValues.coerceType(params[4], 2);
                if (obj != null) {
                    widgetId = (String) obj;
                }
            }

            try {
                metricsService.reportHandledException(name, report, formId, widgetId);
            } catch (KonyException e) {
            }
        }
    }

    /**
     * Runs in any state and replaces enabledEvents for every event type, not only Crash. A nil
     * argument disables all events, and a value that is neither nil nor a table keeps the previous
     * list.
     */
    public final void setCrashReporting(Object[] params) {
        if (params[1] == LuaNil.nil || params[1] == null) {
            enabledEvents = null;
        }else if (params[1] instanceof LuaTable) {
            enabledEvents = ((LuaTable)params[1]).list;
        }

        // The entry is keyed by this object's script handle, so several service objects each keep
        // their own setting.
        if (isEventEnabled("Crash")) {
            crashListeners.put(Long.valueOf(getJSObject()), true);
        } else {
            crashListeners.put(Long.valueOf(getJSObject()), false);
        }

        boolean callUnregister = false;
        // callUnregister turns true at the first true entry and stays true, e.g. {A:false, B:true}
        // gives true and installs the reporter; only when all entries are false is it
        // unregistered.
        for(Long key: (Set<Long>) crashListeners.keySet()) {
            if (!callUnregister && !((Boolean)crashListeners.get(key)).booleanValue()) {
                callUnregister = false;
            } else {
                callUnregister = true;
            }
        }

        if (callUnregister) {
            KonyAPMCrashReporter.install();
        } else {
            KonyAPMCrashReporter.unregister();
        }
    }

    public final boolean isEventEnabled(String type) {
        boolean result = false;
        if (enabledEvents != null && type != null) {
            // Interning both sides lets the loop compare by identity; entries in the list are cast
            // to String.
            type = type.intern();
            for(Object obj: enabledEvents) {
                String t = (String)obj;
                if (t.intern() == type) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void flushEvents() {
        if (state == 1) {
            metricsService.flushEvents();
        }
    }

    /**
     * The coerced value also goes to the crash reporter, where a later crash report can pick up
     * the session id it sends as sessionid.
     */
    public final void setSessionId(Object[] params) {
        if (state == 1) {
            Object obj = null;
            String sessionId = null;
            if (params.length > 1) {
                obj = LuaValues.coerceType(params[1], 2);
                if (obj != null) {
                    sessionId = (String) obj;
                }
            }
            metricsService.setSessionId(sessionId);
            KonyAPMCrashReporter.setSessionId(obj);
        }
    }

     public final void setBatchSize(Object[] params) {
        // Runs in any state; the number is truncated, so 25.7 sets a batch size of 25.
        if (params.length >= 2) {
            Object obj = null;
            if (params.length > 1) {
                try {
                    obj = LuaValues.coerceType(params[1], 1);
                    if (obj != null) {
                        int size = (int)((Double)obj).doubleValue();
                        metricsService.setBatchSize(size);
                    }
                } catch (KonyException e) {
                }
            }
        }
    }

    @Override
    public final void setJSObject(long jsObject) {
        super.setJSObject(jsObject);
        // A nonzero handle gets a persistent reference that outlives the current call;
        // ApmSdkClient.setJSObject disposes it.
        if (jsObject != 0) {
            jsPersistent = KonyJSVM.createPersistent(jsObject);
        } else {
            crashListeners.remove(Long.valueOf(getJSObject()));
        }
    }

}
