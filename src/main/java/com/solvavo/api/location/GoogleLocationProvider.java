/*
 * A location provider built on GoogleLocationListener that keeps all live requests in static
 * state: one single-shot listener and a table of watch listeners keyed by Long watch ID. Listeners
 * remove themselves from that state when they end. stop unregisters them all but keeps them held,
 * so start can reconnect each one.
 */
package com.solvavo.api.location;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;

public final class GoogleLocationProvider extends LocationProviderBase {
    /**
     * The single-shot request in progress, or null; replaced on each new request.
     */
    static GoogleLocationListener singleShotListener = null;
    /**
     * Watch listeners keyed by Long watch ID; the table is created on the first watchLocation
     * call.
     */
    static Hashtable watchers = null;

    // Looked up by reflection; falls back to GoogleApiAvailability when the older utility class is unavailable.
    public static boolean isPlayServicesAvailable() {
        Object errorCode = null;

        try {
            Class utilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            errorCode = utilClass.getMethod("isGooglePlayServicesAvailable", new Class[]{Context.class}).invoke(utilClass, new Object[]{KonyMain.getAppContext()});
        } catch (InvocationTargetException e) {
        } catch (Exception e) {
        }

        // A null here means the first lookup failed in some way; it does not by itself mean
        // services are missing.
        if(errorCode == null) {
            try {
                Class availabilityClass = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                Object instance = availabilityClass.getMethod("getInstance", new Class[0]).invoke(availabilityClass, (Object[]) null);
                errorCode = availabilityClass.getMethod("isGooglePlayServicesAvailable", new Class[]{Context.class}).invoke(instance, new Object[]{KonyMain.getAppContext()});
            } catch (Exception e) {
            }
        }

        // True only when a code was obtained and it is 0; when neither class can be loaded or
        // called, the result is false.
        return errorCode != null?((Integer)errorCode).intValue() == 0:false;
    }

    /**
     * Starts a continuous watch under the caller's watchId and returns that same ID. The primitive
     * ID is boxed to Long on put, which matches the Long.valueOf lookups used elsewhere.
     */
    @Override
    public final long watchLocation(Object successCallback, Object errorCallback, LuaTable options, long watchId) {
        GoogleLocationListener listener = new GoogleLocationListener(this, successCallback, errorCallback, options, false);
        if(watchers == null) {
            watchers = new Hashtable();
        }

        watchers.put(watchId, listener);
        listener.watchId = watchId;
        listener.start();
        return watchId;
    }

    /**
     * Unregisters any single shot in progress and starts a new single-shot listener with the given
     * callbacks and options, so only one single shot runs at a time.
     */
    @Override
    public final void clearWatch(Object successCallback, Object errorCallback, LuaTable options) {
        if(singleShotListener != null) {
            singleShotListener.unregister();
        }

        singleShotListener = new GoogleLocationListener(this, successCallback, errorCallback, options, true);
        singleShotListener.start();
    }

    /**
     * Restarts every held listener; each one builds a new client only if it has none.
     */
    @Override
    public final void start() {
        if(singleShotListener != null) {
            singleShotListener.start();
        }

        if(watchers != null && watchers.size() > 0) {
            Iterator iterator = watchers.values().iterator();

            while(iterator.hasNext()) {
                GoogleLocationListener listener = (GoogleLocationListener)iterator.next();
                listener.start();
            }
        }

    }

    /**
     * Unregisters every listener but keeps them held, so a later start resumes the same requests.
     */
    @Override
    public final void stop() {
        if(singleShotListener != null) {
            singleShotListener.unregister();
        }

        if(watchers != null && watchers.size() > 0) {
            Iterator iterator = watchers.values().iterator();

            while(iterator.hasNext()) {
                GoogleLocationListener listener = (GoogleLocationListener)iterator.next();
                listener.unregister();
            }
        }

    }

    /**
     * Removes the watcher with this ID and unregisters it; an unknown ID or an empty table does
     * nothing.
     */
    @Override
    public final void setMinInterval(long watchId) {
        if(watchers != null && !watchers.isEmpty()) {
            GoogleLocationListener listener = (GoogleLocationListener)watchers.remove(Long.valueOf(watchId));
            if(listener != null) {
                listener.unregister();
            }
        }

    }

    /**
     * Returns true when a watcher with this ID is still held; returns false otherwise, including
     * before any watch was created.
     */
    @Override
    public final boolean isExpired(long watchId) {
        boolean expired = false;
        if(watchers != null) {
            expired = watchers.containsKey(Long.valueOf(watchId));
        }

        return expired;
    }
}
