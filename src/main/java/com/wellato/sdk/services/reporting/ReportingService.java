package com.wellato.sdk.services.reporting;

import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The Reporting service.
 *
 * @deprecated
 */
@Deprecated
public interface ReportingService {

    /**
     * Older event set; codes here differ from MetricsService.EventType, where 3 is ServiceRequest
     * rather than ServiceCall and Custom is 10 rather than 6.
     */
    @Deprecated
    enum EventType {
        /**
         * Codes 0 to 6 follow declaration order; the two EventType enums are separate types and
         * are not interchangeable.
         */
        EVENT_TYPE_FORM_ENTRY("FormEntry", 0),
        EVENT_TYPE_FORM_EXIT("FormExit", 1),
        EVENT_TYPE_TOUCH("Touch", 2),
        EVENT_TYPE_SERVICE_CALL("ServiceCall", 3),
        EVENT_TYPE_GESTURE("Gesture", 4),
        EVENT_TYPE_ORIENTATION("Orientation", 5),
        EVENT_TYPE_CUSTOM("Custom", 6);

        private String stringValue;
        /**
         * Kept alongside the name but no accessor exposes it here.
         */
        private int intValue;

        private EventType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        /**
         * Yields the wire name, such as "ServiceCall", not the constant name.
         */
        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Same two modes as the metrics enum, but a distinct type that must be passed to this
     * interface's setEventConfig.
     */
    enum EventConfigType {
        CONF_TYPE_INSTANT("INSTANT"),
        CONF_TYPE_BUFFER("BUFFER");

        private String stringVal;

        private EventConfigType(String toString) {
            stringVal = toString;
        }

        /**
         * Returns "INSTANT" or "BUFFER".
         */
        @Override
        public String toString() {
            return stringVal;
        }
    }

    /**
     * Sets the user id
     *
     * @param userId The user id
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void setUserId(String userId);

    /**
     * This method is used to set the Event Flow Tag
     *
     * @param eflowTag : String which is used to tag the flow
     * @deprecated
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Deprecated
    void setEventFlowTag(String eflowTag) throws KonyException;

    /**
     * This method is used to get the Event Flow Tag
     *
     * @return String
     * @deprecated
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Deprecated
    String getEventFlowTag();

    /**
     * This method is used to clear the Event Flow Tag
     *
     * @deprecated
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Deprecated
    void clearEventFlowTag();

    /**
     * This method is used to set the Event Configuration
     *
     * @param confType      Can be one of 'INSTANT' or 'BUFFER'.
     *                      INSTANT - to send data to server instantly
     *                      BUFFER - to buffer the captured data with the configuration set in the call
     * @param intervalInSec - Interval to send data (in seconds). Applicable when confType = 'BUFFER'
     * @param bufferSize    - Buffer size. Applicable when confType = 'BUFFER'
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void setEventConfig(EventConfigType confType, int intervalInSec, int bufferSize) throws KonyException;

    /**
     * This method is used to send one of the events to server
     *
     * @param event         event type of the event being captured.
     * @param formId        Identifier of the form.
     * @param widgetId      Identifier of the widget
     * @param eflowTag      String which is used to identify the flow
     * @param extraEventObj Any extra params to be sent as event data
     * @deprecated
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @Deprecated
    void reportEvents(EventType event, String formId, String widgetId, String eflowTag, String extraEventObj) throws KonyException;

    /**
     * This method is used to get the events in the buffer
     *
     * @return array of hashtable
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    Vector<Hashtable> getEventsInBuffer();

    /**
     * This method is used to flush the events in the buffer
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    void flushEvents();

    /**
     * Report custom event
     *
     * @param eventName   The custom event.
     * @param optionsArgs The options args.
     * @deprecated
     */
    @Deprecated
    void report(String eventName, Hashtable optionsArgs);
}
