/*
 * A Runnable posted by restoreGeofences that rebuilds every geofence in the persisted table from
 * its stored record. It then registers them all again in one batch through the manager's
 * registerGeofences. A missing or empty table does nothing.
 */
package com.solvavo.api.location;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.animation.PreferenceStore;

final class GeofenceRestorer implements Runnable {
    private GeofenceManager manager;

    GeofenceRestorer(GeofenceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        Object geoFenceIDTbl = (new PreferenceStore(KonyMain.getAppContext())).read("geoFenceRequestIds");
        if(geoFenceIDTbl instanceof Hashtable && ((Hashtable)geoFenceIDTbl).size() > 0) {
            Enumeration requestIds = ((Hashtable)geoFenceIDTbl).keys();

            GeofenceRecord record;
            ArrayList geofencesToRegister;
            // The add sits in the loop's update clause and runs after the body has loaded record,
            // so each stored ID adds one geofence with the same ID, centre and radius.
            for(geofencesToRegister = new ArrayList(); requestIds.hasMoreElements(); geofencesToRegister.add(GeofenceManager.buildGeofence(record.getRequestId(), record.getLatitude(), record.getLongitude(), record.getRadius()))) {
                String requestId = (String)requestIds.nextElement();
                record = (GeofenceRecord)((Hashtable)geoFenceIDTbl).get(requestId);
            }

            if(geofencesToRegister.size() > 0) {
                this.manager.registerGeofences(geofencesToRegister);
            }
        }

    }
}
