package com.wellato.sdk.services.metrics;

import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The Metrics service.
 */
public interface MetricsService {

    /**
     * Event kinds accepted by sendEvent; toString yields the wire name, such as "FormEntry" for
     * EVENT_TYPE_FORM_ENTRY.
     */
    enum EventType {
        /**
         * The int codes run from 0 to 13 in declaration order, so they match ordinal(); inserting
         * a constant mid-list shifts ordinals but not these codes.
         */
        EVENT_TYPE_FORM_ENTRY("FormEntry", 0),
        EVENT_TYPE_FORM_EXIT("FormExit", 1),
        EVENT_TYPE_TOUCH("Touch", 2),
        EVENT_TYPE_SERVICE_REQUEST("ServiceRequest", 3),
        EVENT_TYPE_SERVICE_RESPONSE("ServiceResponse", 4),
        EVENT_TYPE_GESTURE("Gesture", 5),
        EVENT_TYPE_ORIENTATION("Orientation", 6),
        EVENT_TYPE_ERROR("Error", 7),
        EVENT_TYPE_EXCEPTION("Exception", 8),
        EVENT_TYPE_CRASH("Crash", 9),
        EVENT_TYPE_CUSTOM("Custom", 10),
        EVENT_TYPE_APPTRANSITION("AppTransition", 11),
        EVENT_TYPE_APPLOAD("AppLoad", 12),
        EVENT_TYPE_COMPONENT("Component", 13);

        private String stringValue;
        /**
         * Stored but never read in this file; only the string form is exposed through toString.
         */
        private int intValue;

        private EventType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        /**
         * Overridden so the enum prints as its server-facing name instead of the constant name.
         */
        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Delivery mode for setEventConfig; the string form is "INSTANT" or "BUFFER".
     */
    enum EventConfigType {
        CONF_TYPE_INSTANT("INSTANT"),
        CONF_TYPE_BUFFER("BUFFER");

        private String stringVal;

        private EventConfigType(String toString) {
            stringVal = toString;
        }

        /**
         * Returns the upper-case mode name the documentation of setEventConfig refers to.
         */
        @Override
        public String toString() {
            return stringVal;
        }
    }

    /**
     * Sets the user id
     *
     * @param userID The user id
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void setUserId(String userID);

    /**
     * Sets the session id
     *
     * @param sessionID The session id
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void setSessionId(String sessionID);

    /**
     * This method is used to set the flow tag
     *
     * @param tag : String which is used to tag the flow
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void setFlowTag(String tag) throws KonyException;

    /**
     * This method is used to get the flow tag
     *
     * @return String
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    String getFlowTag();

    /**
     * This method is used to clear the flow tag
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void clearFlowTag();

    /**
     * This method is used to set the event configuration
     *
     * @param confType      Can be one of 'INSTANT' or 'BUFFER'.
     *                      INSTANT - to send data to server instantly
     *                      BUFFER - to buffer the captured data with the configuration set in the call
     * @param intervalInSec - Interval to send data. Applicable when confType = 'BUFFER'.
     * @param bufferSize    - Buffer size. Applicable when confType = 'BUFFER'.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void setEventConfig(EventConfigType confType, int intervalInSec, int bufferSize) throws KonyException;

    /**
     * This method is used to send one of the events to server
     *
     * @param type     event type of the event being captured.
     * @param formId   Identifier of the form.
     * @param widgetId Identifier of the widget
     * @param x            The x coordinate
     * @param y            The y coordinate
     * @param info         The data
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void sendEvent(EventType type, String formId, String widgetId, String x, String y, String info) throws KonyException;

    /**
     * This method is used to get the events in buffer
     *
     * @return array of hashtable
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    Vector<Hashtable> getEventsInBuffer();

    /**
     * This method is used to flush the buffered events
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void flushEvents();

    /**
     * This method is used to set the number of events to be collected for every service call.
     *
     * @param count number of events
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void setBatchSize(int count) throws KonyException;

    /**
     * Send custom metrics
     *
     * @param name  The custom event.
     * @param value The object to be sent.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void sendCustomMetrics(String name, Object value);


    /**
     * Report error
     *
     * @param message    message.
     * @param statusCode The response.
     * @param url        The URL.
     * @param stack      The stack.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void reportError(String message, String statusCode, String url, String stack) throws KonyException;


    /**
     * Report handled exception
     *
     * @param action            The action.
     * @param exceptionName     The name of the exception.
     * @param exceptionReason   The reason for exception
     * @param exceptionCallStack The call stack.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void reportHandledException(String action, String exceptionName, String exceptionReason, String exceptionCallStack) throws KonyException;
}
