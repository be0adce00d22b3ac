/*
 * Receives geofence transition intents on the IntentService worker thread and forwards each
 * triggering geofence, with the triggering latitude and longitude and a transition string, to the
 * GeofenceManager singleton's notifyGeofenceEvent. When no callback is set and KonyMain.appState
 * is not 1, the whole event is stored on that singleton with its pending flag set instead, so it
 * can be handled later. An event with an error is only logged.
 */
package com.solvavo.api.location;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyMain;

import java.util.Iterator;

public class KonyGeoTransitionsIntentService extends IntentService {

    /**
     * Maps 1 to ENTER and 2 to EXIT; any other value gives null, which is passed on unchanged as
     * the transition type.
     */
    public static String getTransitionType(int transition) {
        String type;
        switch(transition) {
            case 1:
                type = "ENTER";
                break;
            case 2:
                type = "EXIT";
                break;
            default:
                type = null;
        }

        return type;
    }

    public KonyGeoTransitionsIntentService() {
        super("KonyGeoTransitionsIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if(event.hasError()) {
            Log.e("KonyGeoTransitionsIntentService", "geofencingEvent_Error");
        } else if(GeofenceManager.getInstance().callback != null) {
            Iterator it = event.getTriggeringGeofences().iterator();

            while(it.hasNext()) {
                Geofence geofence = (Geofence)it.next();
                GeofenceManager.getInstance().notifyGeofenceEvent(geofence.getRequestId(), event.getTriggeringLocation().getLatitude(), event.getTriggeringLocation().getLongitude(), getTransitionType(event.getGeofenceTransition()), (String)null, (String)null);
            }
        } else if(KonyMain.appState != 1) {
            // No callback yet: keep the event until one is registered.
            GeofenceManager.getInstance().hasPendingEvent = true;
            GeofenceManager.getInstance().triggeringEvent = event;
        }

    }
}
