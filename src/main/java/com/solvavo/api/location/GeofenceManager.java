/*
 * Keeps a persisted table of circular geofences, keyed by request ID, in step with the Google Play
 * services geofencing API, and reports each outcome to a script callback. registerFromTable checks
 * a script table of geofences entry by entry and records the accepted ones in the stored table
 * under "geoFenceRequestIds". It then sends them as one batch through registerGeofences.
 * resetGeofences first removes everything stored through removeAllGeofences, which then registers
 * the new table. Errors and transitions both go through notifyGeofenceEvent, which posts a table
 * to the main handler only once onGeofenceEvent has set callback; restoreGeofences re-registers
 * the stored table through GeofenceRestorer.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.animation.LuaValues;
import app.animation.PreferenceStore;

public final class GeofenceManager {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static GeofenceManager instance = null;
    /**
     * Created by the first registerGeofences call that connects, then reused so every batch
     * targets the same service intent.
     */
    private PendingIntent pendingIntent = null;
    /**
     * Set by restoreGeofences when the main handler was null, meaning the restore still needs
     * posting; cleared once it is posted.
     */
    public static boolean restorePending = false;
    /**
     * Together with triggeringEvent, holds a transition that arrived while no callback was set;
     * onGeofenceEvent replays it and clears both fields.
     */
    public boolean hasPendingEvent = false;
    /**
     * The script function that receives every geofence report; while it is null,
     * notifyGeofenceEvent drops reports.
     */
    public Function callback;
    public GeofencingEvent triggeringEvent;

    private GeofenceManager() {
    }

    // Never expires; transition types 3 = enter | exit.
    public static Geofence buildGeofence(String requestId, Double latitude, Double longitude, Float radius) {
        // Each argument is unboxed, so a null latitude, longitude or radius throws
        // NullPointerException before the builder runs.
        return (new Geofence.Builder()).setRequestId(requestId).setCircularRegion(latitude.doubleValue(), longitude.doubleValue(), radius.floatValue()).setExpirationDuration(-1L).setTransitionTypes(3).build();
    }

    /**
     * Checks each script entry in args[0], records the accepted ones in the stored ID table and
     * registers them in one batch. An entry needs geofenceID, lat, lon and radius. The first
     * missing field is reported as error 101 naming that field, with coordinates 0.0 when they are
     * not yet known. Items of args[0] that are not tables are skipped without a report. args must
     * hold a LuaTable at index 0.
     */
    private void registerFromTable(Object[] args) {
        PreferenceStore store = new PreferenceStore(KonyMain.getAppContext());
        // Starts from the stored table, so IDs from earlier calls count as duplicates; a missing
        // or non-Hashtable value starts an empty table.
        Object prop = store.read("geoFenceRequestIds");
        Hashtable geoFenceIDTbl;
        if(prop instanceof Hashtable) {
            geoFenceIDTbl = (Hashtable)prop;
        } else {
            geoFenceIDTbl = new Hashtable();
        }

        LuaTable geoFenceTable = (LuaTable)args[0];
        ArrayList geofencesToRegister = new ArrayList();

        for(Object geoFenceObj : geoFenceTable.list) {
            if(geoFenceObj instanceof LuaTable) {
                LuaTable geoFence = (LuaTable)geoFenceObj;
                Object geofenceIDObj = LuaValues.coerce(geoFence.getTable("geofenceID"), 2);
                if(geofenceIDObj != null) {
                    String geofenceID = (String)geofenceIDObj;
                    Object latObj = LuaValues.coerce(geoFence.getTable("lat"), 1);
                    if(latObj != null) {
                        Double latitude = (Double)latObj;
                        Object longObj = LuaValues.coerce(geoFence.getTable("lon"), 1);
                        if(longObj != null) {
                            Double longitude = (Double)longObj;
                            Object radiusObj = LuaValues.coerce(geoFence.getTable("radius"), 2);
                            if(radiusObj != null) {
                                // The radius arrives as a string and is parsed here; text such as
                                // "abc" fails to parse and is reported as 101 with the entry's
                                // coordinates.
                                String tmpRadius = (String)radiusObj;
                                Float radius;
                                try {
                                    radius = Float.parseFloat(tmpRadius);
                                } catch (Exception e) {
                                    this.notifyGeofenceEvent(geofenceID, latitude.doubleValue(), longitude.doubleValue(), "ERROR", "101", "Invalid Parameter radius");
                                    continue;
                                }

                                // An ID is put into the table as soon as it is accepted, so a
                                // repeated ID within one call is also a duplicate. Two entries
                                // named "home" register the first and report error 100 for the
                                // second.
                                if(geoFenceIDTbl.containsKey(geofenceID)) {
                                    this.notifyGeofenceEvent(geofenceID, latitude.doubleValue(), longitude.doubleValue(), "ERROR", "100", "Duplicate Geofence");
                                } else {
                                    // If building throws, neither add nor put runs, so the
                                    // geofence and its record are both left out, and the exception
                                    // message is reported as 101.
                                    try {
                                        geofencesToRegister.add(buildGeofence(geofenceID, latitude, longitude, radius));
                                        geoFenceIDTbl.put(geofenceID, new GeofenceRecord(geofenceID, latitude, longitude, radius));
                                    } catch (Exception e) {
                                        this.notifyGeofenceEvent(geofenceID, latitude.doubleValue(), longitude.doubleValue(), "ERROR", "101", "Invalid Parameter " + e.getMessage());
                                    }
                                }
                                continue;
                            }

                            this.notifyGeofenceEvent(geofenceID, 0.0D, 0.0D, "ERROR", "101", "Invalid Parameter radius");
                            continue;
                        }

                        this.notifyGeofenceEvent(geofenceID, 0.0D, 0.0D, "ERROR", "101", "Invalid Parameter longitude");
                        continue;
                    }

                    this.notifyGeofenceEvent(geofenceID, 0.0D, 0.0D, "ERROR", "101", "Invalid Parameter latitude");
                    continue;
                }

                this.notifyGeofenceEvent((String)null, 0.0D, 0.0D, "ERROR", "101", "Invalid Parameter geofenceID");
            }
        }

        // Saved even when no entry was accepted, and before registration is tried;
        // registerGeofences never updates this table.
        store.write("geoFenceRequestIds", geoFenceIDTbl);
        // An empty batch is not sent to the API.
        if(geofencesToRegister.size() > 0) {
            this.registerGeofences(geofencesToRegister);
        }

    }

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static GeofenceManager getInstance() {
        if(instance == null) {
            instance = new GeofenceManager();
        }

        return instance;
    }

    /**
     * Builds a table with geofenceID, state, lat and lon and posts it to the main handler, with
     * callback as the message object and the table under "key0" in the data bundle. errorInfo,
     * holding errorCode and errorMessage, is added only when state is exactly "ERROR"; for any
     * other state the two codes are ignored. state must not be null, since equals is called on it.
     * Does nothing when callback is null.
     */
    public final void notifyGeofenceEvent(String geofenceID, double latitude, double longitude, String state, String errorCode, String errorMessage) {
        if(this.callback != null) {
            // Message.obtain takes a message from the platform's pool instead of allocating a new
            // one.
            Message message = Message.obtain();
            message.what = 7;
            message.obj = this.callback;
            Bundle data = new Bundle();
            LuaTable geofenceTable = new LuaTable();
            geofenceTable.setTable("geofenceID", geofenceID);
            geofenceTable.setTable("state", state);
            geofenceTable.setTable("lat", latitude);
            geofenceTable.setTable("lon", longitude);
            if(state.equals("ERROR")) {
                LuaTable errorTable = new LuaTable();
                errorTable.setTable("errorCode", errorCode);
                errorTable.setTable("errorMessage", errorMessage);
                geofenceTable.setTable("errorInfo", errorTable);
            }

            data.putSerializable("key0", geofenceTable);
            message.setData(data);
            KonyMain.getHandler().sendMessage(message);
        }

    }

    /**
     * Registers a batch on a new client that is given up to 1 s to connect and is disconnected
     * afterwards. A failed connection produces no report. A non-success status from addGeofences,
     * awaited for up to 2 s, is reported as error 102 with the status code's name. A
     * SecurityException is reported as 102 with its message; any other exception produces no
     * report.
     */
    public final void registerGeofences(ArrayList geofencesToRegister) {
        GoogleApiClient googleClient = (new GoogleApiClient.Builder(KonyMain.getAppContext())).addApi(LocationServices.API).build();
        if(googleClient.blockingConnect(1000L, TimeUnit.MILLISECONDS).isSuccess()) {
            try {
                GeofencingApi geofencingApi = LocationServices.GeofencingApi;
                com.google.android.gms.location.GeofencingRequest.Builder requestBuilder = new com.google.android.gms.location.GeofencingRequest.Builder();
                requestBuilder.setInitialTrigger(1);
                requestBuilder.addGeofences(geofencesToRegister);
                GeofencingRequest request = requestBuilder.build();
                PendingIntent pendingIn;
                // Only the first connected call creates the pending intent; later batches reuse
                // the cached one.
                if(this.pendingIntent != null) {
                    pendingIn = this.pendingIntent;
                } else {
                    Intent intent = new Intent(KonyMain.getAppContext(), KonyGeoTransitionsIntentService.class);
                    // 134217728 = PendingIntent.FLAG_UPDATE_CURRENT
                    this.pendingIntent = PendingIntent.getService(KonyMain.getAppContext(), 0, intent, 134217728);
                    pendingIn = this.pendingIntent;
                }

                Result result = geofencingApi.addGeofences(googleClient, request, pendingIn).await(2000L, TimeUnit.MILLISECONDS);
                if(!result.getStatus().isSuccess()) {
                    this.notifyGeofenceEvent("", 0.0D, 0.0D, "ERROR", "102", GeofenceStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()));
                }
            } catch (SecurityException e) {
                this.notifyGeofenceEvent("", 0.0D, 0.0D, "ERROR", "102", String.valueOf(e.getMessage()));
            } catch (Exception e) {
            }
        }

        // Runs whether or not the connection or the request succeeded.
        if(googleClient != null) {
            googleClient.disconnect();
        }

    }

    /**
     * Removes every stored request ID from the API and, when args is non-null, then registers args
     * through registerFromTable. When the stored table is missing or empty nothing happens at all,
     * args included; resetGeofences handles that case by registering directly.
     */
    public final void removeAllGeofences(Object[] args) {
        PreferenceStore store = new PreferenceStore(KonyMain.getAppContext());
        Object prop = store.read("geoFenceRequestIds");
        if(prop instanceof Hashtable) {
            Hashtable geoFenceIDTbl = (Hashtable)prop;
            if(geoFenceIDTbl.size() > 0) {
                GoogleApiClient googleClient = (new GoogleApiClient.Builder(KonyMain.getAppContext()))
                        .addApi(LocationServices.API).build();
                if(googleClient.blockingConnect(1000L, TimeUnit.MILLISECONDS).isSuccess()) {
                    // The request IDs are the keys of the stored table.
                    ArrayList requestIds = Collections.list(geoFenceIDTbl.keys());

                    // Any exception in this block, including one raised inside registerFromTable,
                    // ends the call without a report.
                    try {
                        Result result = LocationServices.GeofencingApi
                                .removeGeofences(googleClient, requestIds)
                                .await(2000L, TimeUnit.MILLISECONDS);
                        // The stored table is emptied only after the API confirms removal; on a
                        // failed status it is kept and error 102 is reported.
                        if(result.getStatus().isSuccess()) {

                            geoFenceIDTbl.clear();
                            store.write("geoFenceRequestIds",
                                    geoFenceIDTbl);
                        } else {
                            this.notifyGeofenceEvent("", 0.0D,
                                    0.0D, "ERROR", "102",
                                    "Error while removing geofence "
                                            + GeofenceStatusCodes
                                            .getStatusCodeString(result
                                                    .getStatus()
                                                    .getStatusCode()));
                        }

                        // New geofences are registered even when removal failed. In that case the
                        // old IDs are still stored, so an entry that reuses one of them, say
                        // "home", is reported as duplicate 100 instead of being registered.
                        if(args != null) {
                            this.registerFromTable(args);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // A failed connection is reported as 102 and the stored IDs are left as they
                    // are.
                    this.notifyGeofenceEvent("", 0.0D, 0.0D, "ERROR", "102", "Error while removing geofence");
                    if(args != null) {
                        this.registerFromTable(args);
                    }
                }

                if(googleClient != null) {
                    googleClient.disconnect();
                }
            }
        }

    }

    /**
     * Sets callback when args[0] is a Function, then replays a pending transition. Each triggering
     * geofence becomes one notification carrying the triggering location and the transition name
     * from the service, with a null error code and message. Null or empty args leave both the
     * callback and any pending event untouched.
     */
    public final void onGeofenceEvent(Object[] args) {
        if(args != null && args.length > 0) {
            if(args[0] != null && args[0] instanceof Function) {
                this.callback = (Function)args[0];
            }

            // Deliver a transition that arrived before a callback was registered.
            if(this.hasPendingEvent && this.triggeringEvent != null) {
                Iterator iterator = this.triggeringEvent.getTriggeringGeofences().iterator();

                while(iterator.hasNext()) {
                    Geofence triggeredFence = (Geofence)iterator.next();
                    this.notifyGeofenceEvent(triggeredFence.getRequestId(), this.triggeringEvent.getTriggeringLocation().getLatitude(), this.triggeringEvent.getTriggeringLocation().getLongitude(), KonyGeoTransitionsIntentService.getTransitionType(this.triggeringEvent.getGeofenceTransition()), (String)null, (String)null);
                }

                // Both fields are cleared after the replay so the same event is not delivered
                // twice.
                this.triggeringEvent = null;
                this.hasPendingEvent = false;
            }
        }

    }

    /**
     * Replaces the stored geofences with the table in args[0]; other argument shapes are ignored.
     * For example, with IDs "a" and "b" stored, the call goes through removeAllGeofences, which
     * removes both and then registers args; with nothing stored it goes straight to
     * registerFromTable.
     */
    public final void resetGeofences(Object[] args) {
        if(args != null && args.length > 0 && args[0] instanceof LuaTable) {
            PreferenceStore store = new PreferenceStore(KonyMain.getAppContext());
            Object prop = store.read("geoFenceRequestIds");
            Object geoFenceIDTbl;
            if(prop instanceof Hashtable) {
                geoFenceIDTbl = (Hashtable)prop;
            } else {
                geoFenceIDTbl = null;
            }

            if(geoFenceIDTbl != null && ((Hashtable)geoFenceIDTbl).size() > 0) {
                this.removeAllGeofences(args);
            } else {
                this.registerFromTable(args);
            }
        }

    }

    /**
     * Re-registers stored geofences only when the GPS provider is enabled; otherwise nothing is
     * restored and restorePending is left unchanged. The work runs in GeofenceRestorer on the main
     * handler.
     */
    public final void restoreGeofences() {
        LocationManager locationmanager = (LocationManager)KonyMain.getAppContext().getSystemService("location");
        if(locationmanager.isProviderEnabled("gps")) {
            if(KonyMain.getHandler() != null) {
                KonyMain.getHandler().post(new GeofenceRestorer(this));
                restorePending = false;
            } else {
                // There is no handler yet, so the restore is only flagged through restorePending.
                restorePending = true;
            }
        }

    }
}
