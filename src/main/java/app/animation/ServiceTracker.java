package app.animation;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Receives the app's tracked activity: service requests and their responses, UI events and
 * errors. The static calls hand each report to every registered tracker; tracking is active once a
 * tracker is registered.
 */
public abstract class ServiceTracker {

    /**
     * Copy-on-write lets reports iterate without locking while trackers register on other threads.
     * Each report sees a snapshot of the list.
     */
    private static final CopyOnWriteArrayList<ServiceTracker> trackers = new CopyOnWriteArrayList<ServiceTracker>();

    public static boolean isActive() {
        return !trackers.isEmpty();
    }

    public static void register(ServiceTracker tracker) {
        // Nothing checks for duplicates, so a tracker registered twice receives every report
        // twice.
        trackers.add(tracker);
    }

    /**
     * A request is being sent to url; serviceId names the middleware service, or is null.
     */
    public static void trackRequest(String url, Object request, String serviceId) {
        for (ServiceTracker tracker : trackers) {
            // The request object is not passed on. Trackers see only url and serviceId.
            tracker.onServiceRequest(url, serviceId);
        }
    }

    /**
     * The response of a request to url came back; metrics holds its status and timing.
     */
    public static void reportMetrics(String url, String tag, JSONObject metrics) {
        for (ServiceTracker tracker : trackers) {
            // tag arrives as the serviceId argument of onServiceResponse.
            tracker.onServiceResponse(url, tag, metrics);
        }
    }

    /**
     * A UI event of the widget widgetId: name is the event ("FormOnHide", "Gesture", ...), detail
     * its subtype.
     */
    public static void trackEvent(String widgetId, String name, String detail, JSONObject metaData) {
        for (ServiceTracker tracker : trackers) {
            tracker.onEvent(widgetId, name, detail, metaData);
        }
    }

    public abstract void onEvent(String widgetId, String name, String detail, JSONObject metaData);

    public abstract void onServiceResponse(String url, String serviceId, JSONObject metaData);

    public abstract void onError(Throwable exception);

    public abstract void onServiceRequest(String url, String serviceId);
}
