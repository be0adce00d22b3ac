/*
 * Tests the location provider and the geofence manager against Robolectric's shadow
 * LocationManager. fix() builds GPS fixes that are fed in through simulateLocation, and each
 * callback is a RecordingFunction: next() gives the arguments of a recorded call and none() checks
 * that no call is left. The first test covers a one-shot request, a watch and its end, and the
 * error when no provider is on. The others cover geofence transitions and registration,
 * re-registration at startup from a stored record, and a watch that moves from GPS to the network
 * provider. The provider is a singleton shared by the tests, so the last test clears its cached
 * manager first.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solvavo.Tables.table;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Hashtable;

import app.animation.PreferenceStore;

@RunWith(ApacheHttpRunner.class)
public class LocationTest {

    /**
     * Every fix is a GPS fix with 5 m accuracy, stamped with the current time.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Reads args[0].coords.latitude from the position table a callback receives; any other shape
     * fails with a ClassCastException.
     */
    private static double latitude(Object[] args) {
        return (Double) ((LuaTable) ((LuaTable) args[0]).getTable("coords")).getTable("latitude");
    }

    @Test
    public void singlePositionWatchAndClearWatchAndNoProvider() throws Exception {
        AppHost.start();
        ShadowLocationManager shadow = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // getInstance returns the shared provider, which must be the LocationProvider subtype for
        // the shadow manager to matter.
        LocationProviderBase provider = LocationProviderBase.getInstance();
        assertTrue(provider instanceof LocationProvider);
        LuaTable options = table("enableHighAccuracy", Boolean.TRUE);

        // single position (the provider's clearWatch is the one-shot request)
        RecordingFunction once = new RecordingFunction();
        RecordingFunction onceError = new RecordingFunction();
        provider.clearWatch(once, onceError, options);
        // The fix only reaches the callback after the main looper runs its posted work, so the
        // looper is idled before reading it.
        shadow.simulateLocation(fix(4.60, -74.08));
        ShadowLooper.idleMainLooper();
        assertEquals(4.60, latitude(once.next()), 1e-9);
        // A second fix after the single answer must not reach the callback.
        shadow.simulateLocation(fix(4.61, -74.08));
        assertTrue(once.none());

        // watch: every fix until the watch is cleared (setMinInterval is the clear)
        RecordingFunction watch = new RecordingFunction();
        // The request id comes from nextRequestId, and a minimumTime of 0.0 lets every fix
        // through.
        long id = provider.watchLocation(watch, new RecordingFunction(),
                table("enableHighAccuracy", Boolean.TRUE, "minimumTime", 0.0), LocationProviderBase.nextRequestId());
        // The test expects a positive id and isExpired to be true while the watch is registered.
        assertTrue(id > 0 && provider.isExpired(id));
        shadow.simulateLocation(fix(4.62, -74.08));
        shadow.simulateLocation(fix(4.63, -74.08));
        // Both fixes arrive in order: 4.62 first, then 4.63.
        assertEquals(4.62, latitude(watch.next()), 1e-9);
        assertEquals(4.63, latitude(watch.next()), 1e-9);
        // After setMinInterval(id), isExpired turns false and the next fix, 4.64, is not
        // delivered.
        provider.setMinInterval(id);
        assertFalse(provider.isExpired(id));
        shadow.simulateLocation(fix(4.64, -74.08));
        assertTrue(watch.none());

        // no provider on: the error callback gets POSITION_UNAVAILABLE
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both GPS and network off, no provider can answer the request.
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RecordingFunction error = new RecordingFunction();
        provider.clearWatch(new RecordingFunction(), error, options);
        // The error is read without idling the looper, and its code is compared as the double 2.0.
        LuaTable failure = (LuaTable) error.next()[0];
        assertEquals(2.0, failure.getTable("code"));
        assertEquals("POSITION_UNAVAILABLE", failure.getTable("message"));
        // With no provider on, watchLocation returns 0 even though an id of 99 is passed.
        assertEquals(0L, provider.watchLocation(new RecordingFunction(), new RecordingFunction(), options, 99L));
    }

    private static Intent transition(int type, String geofenceId, Location at) {
        // The geofence has a 50 m radius around the given fix; it is written to a Parcel and
        // marshalled to bytes, since the intent carries its geofence list as a list of byte
        // arrays.
        Geofence geofence = GeofenceManager.buildGeofence(geofenceId, at.getLatitude(), at.getLongitude(), 50f);
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<byte[]>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        // The intent holds the three extras the service reads: the transition type, the geofence
        // list and the triggering location.
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", at);
    }

    @Test
    public void geofencesAreKeptAndTransitionsReachTheCallback() throws Exception {
        AppHost.start();
        final GeofenceManager manager = GeofenceManager.getInstance();
        // Robolectric builds the intent service through its lifecycle, so onHandleIntent can be
        // called on it directly.
        KonyGeoTransitionsIntentService service = Robolectric.buildService(KonyGeoTransitionsIntentService.class).create().get();

        // a transition before any callback is kept while the app is not running, then replayed
        KonyMain.appState = 0;
        service.onHandleIntent(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "branch", fix(4.60, -74.08)));
        RecordingFunction callback = new RecordingFunction();
        // Passing a callback to onGeofenceEvent registers it, and the ENTER transition kept above
        // is delivered to it straight away.
        manager.onGeofenceEvent(new Object[]{callback});
        LuaTable event = (LuaTable) callback.next()[0];
        assertEquals("branch", event.getTable("geofenceID"));
        assertEquals("ENTER", event.getTable("state"));

        // register: accepted ones are stored for the restore; bad and duplicate ones are reported
        LuaTable fences = new LuaTable();
        // The radius is given as a string: "50" is accepted, while "abc" on the second fence makes
        // that fence fail.
        fences.add(table("geofenceID", "branch", "lat", 4.60, "lon", -74.08, "radius", "50"));
        fences.add(table("geofenceID", "atm", "lat", 4.61, "lon", -74.07, "radius", "abc"));
        final Object[] args = {fences};
        // the registration blocks on Play services, so it runs off the main thread as the engine runs it
        Thread register = new Thread(new Runnable() {
            public void run() {
                manager.resetGeofences(args);
            }
        });
        register.start();
        // Waits at most 10 seconds for the registration thread before the results are checked.
        register.join(10000);
        // The fence that failed is reported to the same callback, with errorCode "101" in its
        // errorInfo.
        LuaTable error = (LuaTable) callback.next()[0];
        assertEquals("atm", error.getTable("geofenceID"));
        assertEquals("101", ((LuaTable) error.getTable("errorInfo")).getTable("errorCode"));
        // Only the accepted fence is stored under geoFenceRequestIds, with its radius read from
        // "50" as 50f.
        Hashtable stored = (Hashtable) new PreferenceStore(RuntimeEnvironment.getApplication()).read("geoFenceRequestIds");
        assertEquals(1, stored.size());
        assertEquals(50f, ((GeofenceRecord) stored.get("branch")).getRadius(), 0f);

        // a transition delivered to the service reaches the callback
        service.onHandleIntent(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "branch", fix(4.70, -74.08)));
        // The EXIT event carries the latitude of the triggering fix, 4.70, not the fence's centre.
        event = (LuaTable) callback.next()[0];
        assertEquals("EXIT", event.getTable("state"));
        assertEquals(4.70, (Double) event.getTable("lat"), 1e-9);
    }

    /** The app of a later run: a geofence registered in an earlier run is in the store when it starts. */
    public static class RestartedApplication extends KonyApplication {
        /**
         * The record is written before super.onCreate, so it is already in the store when the
         * app's startup reads it.
         */
        @Override
        public void onCreate() {
            Hashtable stored = new Hashtable();
            stored.put("branch", new GeofenceRecord("branch", 4.60, -74.08, 50f));
            new PreferenceStore(this).write("geoFenceRequestIds", stored);
            super.onCreate();
        }
    }

    @Test
    @Config(application = RestartedApplication.class)
    public void geofencesOfAnEarlierRunAreRegisteredAgainAtStart() throws Exception {
        AppHost.start();
        // the registration asks Play services for a connection; Robolectric has none, which it logs
        for (int i = 0; i < 300 && ShadowLog.getLogsForTag("GooglePlayServicesUtil").isEmpty(); i++) {
            // Polls up to 300 times, 10 ms apart (about 3 seconds), for a log under the
            // GooglePlayServicesUtil tag, which shows that a registration was attempted.
            Thread.sleep(10);
        }
        assertFalse(ShadowLog.getLogsForTag("GooglePlayServicesUtil").isEmpty());
    }

    @Test
    public void aWatchMovedToTheNetworkProviderKeepsGettingItsFixes() throws Exception {
        AppHost.start();
        ShadowLocationManager shadow = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the provider outlives the app of an earlier test: it must ask this app for its manager
        ((LocationProvider) LocationProviderBase.getInstance()).locationManager = null;
        // Fixes simulated on this test's shadow only reach a manager taken from this app, which is
        // why the cached one was cleared just above.
        RecordingFunction watch = new RecordingFunction();
        LocationProviderBase.getInstance().watchLocation(watch, new RecordingFunction(),
                table("enableHighAccuracy", Boolean.TRUE, "minimumTime", 0.0), LocationProviderBase.nextRequestId());
        // GPS goes off: the watch goes on with the network provider
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling the main looper lets the provider act on GPS going off before the network fix
        // arrives.
        ShadowLooper.idleMainLooper();
        Location network = fix(4.65, -74.08);
        // The fix is marked as coming from the network provider, the only provider still on.
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        shadow.simulateLocation(network);
        assertEquals(4.65, latitude(watch.next()), 1e-9);
    }
}
