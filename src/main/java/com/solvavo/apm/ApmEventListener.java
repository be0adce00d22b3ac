/*
 * Turns platform callbacks from ServiceTracker into KonyAPMEvent objects and hands them to
 * ApmDispatcher.postEvent, so the metrics work happens on the dispatcher thread. Each callback
 * returns early while KonyAPM is inactive, then asks the owning ApmMetricsService whether its
 * event type is enabled. Form, touch, orientation and gesture ids are renamed through
 * eventNameMap. Service request and response events get a service name taken from the URL or the
 * event type, and errors carry a JSON description of the exception.
 */
package com.solvavo.apm;

import android.net.Uri;

import com.solvavo.vm.KonyJSException;

import java.util.Hashtable;

import app.animation.ServiceTracker;

import org.json.JSONObject;

public final class ApmEventListener extends ServiceTracker {

	private ApmMetricsService metrics = null;

	/**
	 * Maps widget callback ids to APM event type names; FormPreShow becomes FormEntry and
	 * FormOnHide becomes FormExit.
	 */
	private static Hashtable eventNameMap = null;
	static  {
		eventNameMap = new Hashtable(7);
		eventNameMap.put("FormPreShow", "FormEntry");
		eventNameMap.put("FormOnHide", "FormExit");
		eventNameMap.put("Touch", "Touch");
		eventNameMap.put("Orientation", "Orientation");
		eventNameMap.put("Gesture", "Gesture");
    }
	
	public ApmEventListener(ApmMetricsService sObj) {
		metrics = sObj;
	}

	/*
	 * Sends an event for the especially known event type
	 */
	@Override
	public final void onEvent(String eventType, String id, String formId, JSONObject metaData) {
		if (!KonyAPM.isActive()) {
			return;
		}

		// An id missing from the map gives null, which isEventEnabled reports as disabled.
		String mappedEvent = (String)eventNameMap.get(id);
		if (metrics.isEventEnabled(mappedEvent)) {
			KonyAPMEvent event;
			if (mappedEvent == null) {
				event = KonyAPMEvent.obtain(eventType, id, formId);
			} else {
				event = KonyAPMEvent.obtain(eventType, mappedEvent, formId);
			}

			// Identity comparison works here because mappedEvent is one of the literals stored in
			// eventNameMap. Form events keep the form id, drop any widget id and carry the
			// metadata as a JSON string.
			if (mappedEvent == "FormEntry" || mappedEvent == "FormExit") {
				event.formId= formId;
				event.widgetId = null;
				if (metaData != null) {
					event.metaData = metaData.toString();
				}
			}

			event.target = metrics;
			ApmDispatcher.postEvent(event);
		}
	}

	/*
	 * Sends ServiceResponse evnet
	 */
	@Override
	public final void onServiceResponse(String eventSubCategory, String eventType, JSONObject metaData) {
		if (!KonyAPM.isActive()) {
			return;
		}

		if (metrics.isEventEnabled("ServiceResponse")) {
			String serviceName = null;
			// For middleware URLs the service name comes from eventType, or from the serviceID
			// query parameter when eventType is null; a parse failure leaves the name null.
			if (eventSubCategory.contains("MWServlet")){
				if( eventType == null) {
					try {
						serviceName = Uri.parse(eventSubCategory).getQueryParameter("serviceID");
					} catch (Exception e) {
					}
				} else {
					serviceName = eventType;
				}
			}
			
			// Otherwise the URL without its query string is used, e.g. "svc/path?a=1" gives
			// "svc/path".
			if (serviceName == null) {
				String[] parts = eventSubCategory.split("\\?");
				serviceName = parts[0];
			}
			KonyAPMEvent event = KonyAPMEvent.obtain();
			event.eventType = "ServiceResponse";
			event.subEventType = serviceName;
			if (metaData != null) {
				event.metaData = metaData.toString();
			}
			event.target = metrics;
			ApmDispatcher.postEvent(event);
		}
	}

	/*
	 * Sends an event for uncaught exception
	 */
	@Override
	public final void onError(Throwable exception) {
		if (!KonyAPM.isActive() || exception == null) {
			return;
		}

		if (metrics.isEventEnabled("Error")) {
			KonyAPMEvent event = KonyAPMEvent.obtain("Error", exception.getMessage());
		    try {
		    	JSONObject metaData = new JSONObject();
		    	// Script exceptions supply their own message, file, source line, line number and
		    	// stack trace, while other throwables supply only the message. A JSON failure
		    	// leaves the event unposted.
		    	if (exception instanceof KonyJSException) {
		    		event.subEventType = ((KonyJSException)exception).message;
		    		metaData.put("errmsg", ((KonyJSException)exception).message);
		    		metaData.put("errfile", ((KonyJSException)exception).fileName);
		    		metaData.put("errmethod", ((KonyJSException)exception).sourceLine);
		    		metaData.put("errline", ((KonyJSException)exception).lineNumber);
		    		metaData.put("errstacktrace", ((KonyJSException)exception).stackTrack);
		    	} else {
		    		metaData.put("errmsg", exception.getMessage());
		    	}
		    	event.metaData = metaData.toString();
		    	event.target = metrics;
				ApmDispatcher.postEvent(event);
		    } catch (Exception e) {
		    }
		}
	}

	/*
	* Sends request event
	*/
	@Override
	public final void onServiceRequest(String eventSubCategory, String eventType) {
		if (!KonyAPM.isActive()) {
			return;
		}

		if (metrics.isEventEnabled("ServiceRequest")) {
			String serviceName = null;
			if (eventSubCategory.contains("MWServlet")) {
				if (eventType == null) {
					try {
						serviceName = Uri.parse(eventSubCategory).getQueryParameter("serviceID");
					} catch (Exception e) {
					}
				} else {
					serviceName = eventType;
				}
			}
			if (serviceName == null) {
				String[] parts = eventSubCategory.split("\\?");
				serviceName = parts[0];
			}

			KonyAPMEvent event = KonyAPMEvent.obtain("ServiceRequest", serviceName);
			event.target = metrics;
			ApmDispatcher.postEvent(event);
		}
	}
}
