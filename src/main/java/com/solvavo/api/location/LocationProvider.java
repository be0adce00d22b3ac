/*
 * Serves position requests from script callbacks through Android's LocationManager in two modes:
 * one one-shot request held in activeRequest and fed by singleUpdateListener, and repeating
 * watches kept in the watchers table by id and fed by one shared listener per provider. The
 * LocationManager is fetched lazily by init from the activity context and set back to null once
 * neither mode has anything pending, so most paths call init first. ProviderListener calls back
 * into stopActiveRequest, startActiveRequest, restartWatchers and unregisterAll when fixes arrive
 * or providers change, and stop and start pause and resume everything through the same methods.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;

public final class LocationProvider extends LocationProviderBase {
    LocationManager locationManager = null;
    private ProviderListener networkListener = null;
    private ProviderListener gpsListener = null;
    private ProviderListener singleUpdateListener = null;
    SingleLocationTask activeRequest = null;
    /**
     * Watch tasks keyed by the Long id passed to watchLocation; the table is raw, so values are
     * cast to SingleLocationTask wherever they are read.
     */
    Hashtable watchers = null;
    /**
     * Interval and distance overrides from the last watch options; -1 means unset, so
     * requestUpdates falls back to the base timeoutMillis and minDistance. Both are reset at the
     * start of every watchLocation and clearWatch call, and later restarts reuse whatever values
     * are current.
     */
    private long minTime = -1L;
    private long minDistance2 = -1L;

    /**
     * Returns one shared listener per provider, created on first use: "network" gets
     * networkListener and any other non-null name gets gpsListener. Both are repeating listeners;
     * a null name yields null, which requestUpdates treats as failure.
     */
    private ProviderListener getListener(String providerName) {
        if(providerName != null) {
            if(providerName.equals("network")) {
                if(this.networkListener == null) {
                    this.networkListener = new ProviderListener(this, false);
                }

                return this.networkListener;
            } else {
                if(this.gpsListener == null) {
                    this.gpsListener = new ProviderListener(this, false);
                }

                return this.gpsListener;
            }
        } else {
            return null;
        }
    }

    /**
     * Lazily creates the one listener that serves every one-shot request.
     */
    private ProviderListener getSingleListener() {
        if(this.singleUpdateListener == null) {
            this.singleUpdateListener = new ProviderListener(this, true);
        }

        return this.singleUpdateListener;
    }

    /**
     * Returns a provider name or null. With useBestProvider it asks for the best enabled provider
     * under empty Criteria and, if none, still returns gps or network by accuracy without checking
     * that it is enabled. Otherwise high accuracy prefers gps then network, while low accuracy
     * accepts only network, so low accuracy with only gps enabled gives null. It also gives null
     * when no LocationManager can be obtained.
     */
    private String pickProvider(boolean enableHighAccuracy, boolean useBestProvider) {
        this.init();
        String provider = null;
        if(this.locationManager != null) {
            if(useBestProvider) {
                provider = this.locationManager.getBestProvider(new Criteria(), true);
                if(provider == null) {
                    if(enableHighAccuracy) {
                        provider = "gps";
                    } else {
                        provider = "network";
                    }
                }
            } else if(enableHighAccuracy) {
                if(this.locationManager.isProviderEnabled("gps")) {
                    provider = "gps";
                } else if(this.locationManager.isProviderEnabled("network")) {
                    provider = "network";
                }
            } else if(this.locationManager.isProviderEnabled("network")) {
                provider = "network";
            }
        }

        return provider;
    }

    /**
     * Removes the one-shot listener and cancels its timeout but leaves activeRequest set, so
     * callers that end the request null it themselves. The manager is dropped when no watches
     * remain, and the next init fetches it again.
     */
    final void stopActiveRequest() {
        if(this.locationManager != null && this.singleUpdateListener != null) {
            this.locationManager.removeUpdates(this.singleUpdateListener);
        }

        if(this.activeRequest != null) {
            this.activeRequest.cancelTimeout();
        }

        if(this.watchers == null || this.watchers.isEmpty()) {
            this.locationManager = null;
        }

    }

    /**
     * Re-registers an existing one-shot request with a freshly picked provider and a new timeout.
     * If that fails, the error callback gets position unavailable unless the request is already
     * done, and the request is discarded.
     */
    final void startActiveRequest() {
        if(this.activeRequest != null) {
            this.activeRequest.cancelTimeout();
            String providerName = this.pickProvider(this.activeRequest.highAccuracy, this.activeRequest.useLastKnown);
            if(providerName != null && this.requestUpdates(providerName, this.getSingleListener())) {
                this.activeRequest.scheduleTimeout();
            } else {
                if(!this.activeRequest.done) {
                    this.activeRequest.deliverError(LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
                }

                this.stopActiveRequest();
                this.activeRequest = null;
            }
        }

    }

    /**
     * Re-registers each watch with a newly picked provider and records that provider in requestId,
     * which the listener and unregister match on. A watch that cannot restart gets a
     * position-unavailable error and is removed through the iterator before unregister runs, so
     * unregister's scan no longer sees it.
     */
    final void restartWatchers() {
        if(this.watchers != null && !this.watchers.isEmpty()) {
            Iterator it = this.watchers.values().iterator();

            while(it.hasNext()) {
                SingleLocationTask task = (SingleLocationTask)it.next();
                task.cancelTimeout();
                String provider = this.pickProvider(task.highAccuracy, task.useLastKnown);
                if(provider != null && this.requestUpdates(provider, this.getListener(provider))) {
                    task.active = true;
                    task.requestId = provider;
                    task.scheduleTimeout();
                    continue;
                }

                task.deliverError(LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
                it.remove();
                this.unregister(task);
            }
        }
    }

    final void restartAll() {
        this.startActiveRequest();
        this.restartWatchers();
    }

    /**
     * Stops the one-shot listener and unregisters every watch while keeping activeRequest and all
     * table entries, so restartAll can resume them later.
     */
    final void pauseRequests() {
        if(this.activeRequest != null) {
            this.stopActiveRequest();
        }

        this.unregisterAll();
    }

    /**
     * Stops one watch. Because watches on a provider share one listener, the listener is removed
     * only when no other active watch has the same requestId. Example: two active network watches;
     * unregistering the first finds the second and leaves updates running, then unregistering the
     * second removes networkListener. The timeout is cancelled and the task marked inactive even
     * when no manager is held.
     */
    private void unregister(SingleLocationTask request) {
        int found = 0;
        if(this.locationManager != null && request != null) {
            Iterator providerName;
            if(this.watchers != null && !this.watchers.isEmpty()) {
                // Look for another active watcher that still uses the same provider.
                label119: {
                    providerName = this.watchers.values().iterator();

                    while(true) {
                        SingleLocationTask task;
                        do {
                            if(!providerName.hasNext()) {
                                break label119;
                            }

                            task = (SingleLocationTask)providerName.next();
                        } while(task == request || !task.active || !task.requestId.equals(request.requestId));

                        found = 1;
                        break;
                    }
                }
            }

            if(found == 0) {
                // A requestId other than network or gps removes no listener here.
                if(request.requestId.equals("network")) {
                    this.locationManager.removeUpdates(this.networkListener);
                } else if(request.requestId.equals("gps")) {
                    this.locationManager.removeUpdates(this.gpsListener);
                }
            }

            // With no watches and no one-shot request left, the manager is released.
            if((this.watchers == null || this.watchers.isEmpty()) && this.activeRequest == null) {
                this.locationManager = null;
            }
        }

        if(request != null) {
            request.cancelTimeout();
            request.active = false;
        }

    }

    /**
     * Stops every watch but keeps it in the table; the shared-listener check in unregister removes
     * each provider's listener when its last active watch is reached.
     */
    final void unregisterAll() {
        if(this.watchers != null && !this.watchers.isEmpty()) {
            Iterator values = this.watchers.values().iterator();

            while(values.hasNext()) {
                SingleLocationTask task = (SingleLocationTask)values.next();
                this.unregister(task);
            }
        }
    }

    /**
     * The interval is minTime when set, else the base timeoutMillis; the distance is minDistance2
     * when set, else the base minDistance. Example: minimumTime 5000 with no minimumDistance gives
     * interval 5000 and the base distance. An IllegalArgumentException is printed and reported as
     * false, like a missing manager, listener or provider.
     */
    private boolean requestUpdates(String providerName, ProviderListener list) {
        this.init();
        LocationManager lms = this.locationManager;

        try {
            if(lms != null && list != null && providerName != null) {
                long interval = this.minTime > -1L?this.minTime:this.timeoutMillis;
                float distance = this.minDistance2 > -1L?(float)this.minDistance2:this.minDistance;
                this.locationManager.requestLocationUpdates(providerName, interval, distance, list);
                return true;
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the newest last-known fix, or null when maxAgeMillis is positive and that fix is
     * older than maxAgeMillis. Example: maxAgeMillis 30000 and a fix taken 45000 ms ago gives
     * null. Zero or negative accepts any age, still null if no provider has a fix.
     */
    final Location getFreshLocation(long maxAgeMillis) {
        Location location = this.getBestLastKnownLocation();
        long now = System.currentTimeMillis();
        if(maxAgeMillis > 0L) {
            if(location == null || location.getTime() < now - maxAgeMillis) {
                return null;
            }
        }

        return location;
    }

    /**
     * Keeps the fix with the latest time across every provider, ignoring accuracy.
     */
    private Location getBestLastKnownLocation() {
        Location bestLocation = null;
        long latestTime = Long.MIN_VALUE;
        this.init();
        if(this.locationManager != null) {
            for(String provider : this.locationManager.getAllProviders()) {
                Location curLoc = this.locationManager.getLastKnownLocation(provider);
                if(curLoc != null) {
                    long curTime = curLoc.getTime();
                    if(curTime > latestTime) {
                        bestLocation = curLoc;
                        latestTime = curTime;
                    }
                }
            }
        }

        return bestLocation;
    }

    /**
     * Does nothing when a manager is held or no activity context exists; locationManager then
     * stays null and callers take their no-provider paths.
     */
    private void init() {
        if(this.locationManager == null) {
            Context ctx = KonyMain.getActivityContext();
            if(ctx != null) {
                this.locationManager = (LocationManager)ctx.getSystemService("location");
            }
        }

    }

    /**
     * Starts a repeating watch under the caller's id and returns that id, or 0 when it cannot
     * start. A recent enough cached fix is sent to success at once without stopping setup, while a
     * timeout of 0 reports a timeout error and returns before any provider is chosen. Watches
     * never use best-provider selection, and the timeout is scheduled only when positive, so the
     * default -1 means none.
     */
    @Override
    public final long watchLocation(Object success, Object error, LuaTable options, long id) {
        this.minTime = -1L;
        this.minDistance2 = -1L;
        long timeout = -1L;
        boolean enableHighAccuracy = false;
        if(options != null) {
            Object watchRequest = options.getTable("maximumAge");
            if(watchRequest != LuaNil.nil) {
                int maxAge = ((Double)watchRequest).intValue();
                long now = System.currentTimeMillis();
                Location location = this.getBestLastKnownLocation();
                // maxAge is in milliseconds; example: maxAge 10000 accepts a fix taken 8000 ms ago
                // and skips one taken 12000 ms ago.
                if(location != null && location.getTime() >= now - (long)maxAge) {
                    this.sendLocation(success, location);
                }
            }

            watchRequest = options.getTable("timeout");
            if(watchRequest != LuaNil.nil) {
                timeout = ((Double)watchRequest).longValue();
            }

            if(timeout == 0L) {
                this.sendError(error, LocationProviderBase.timeoutCode, LocationProviderBase.timeoutMessage);
                return 0L;
            }

            watchRequest = options.getTable("enableHighAccuracy");
            if(watchRequest != LuaNil.nil) {
                enableHighAccuracy = ((Boolean)watchRequest).booleanValue();
            }

            watchRequest = options.getTable("minimumTime");
            // Only Double values are taken here, while the options above are cast directly.
            if(watchRequest instanceof Double) {
                this.minTime = ((Double)watchRequest).longValue();
            }

            watchRequest = options.getTable("minimumDistance");
            if(watchRequest instanceof Double) {
                this.minDistance2 = ((Double)watchRequest).longValue();
            }
        }

        String provider = this.pickProvider(enableHighAccuracy, false);
        if(provider != null && this.requestUpdates(provider, this.getListener(provider))) {
            if(this.watchers == null) {
                this.watchers = new Hashtable();
            }

            SingleLocationTask task = new SingleLocationTask(this, false);
            task.configure(success, error, timeout, enableHighAccuracy, provider);
            // Keyed by the autoboxed Long id, which setMinInterval and isExpired look up.
            this.watchers.put(id, task);
            if(timeout > 0L) {
                task.scheduleTimeout();
            }
        } else {
            this.sendError(error, LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
            id = 0L;
        }

        return id;
    }

    /**
     * Performs a one-shot position request. A positive maximumAge with a fresh enough cached fix
     * answers at once and starts nothing; a timeout of 0 reports a timeout error. Any previous
     * one-shot request is stopped, and its task object is reused with the new callbacks.
     */
    @Override
    public final void clearWatch(Object success, Object error, LuaTable options) {
        this.minTime = -1L;
        this.minDistance2 = -1L;
        long timeout = -1L;
        boolean enableHighAccuracy = false;
        boolean useBestProvider = false;
        if(options != null) {
            Object showIfNoLast = options.getTable("maximumAge");
            if(showIfNoLast != LuaNil.nil) {
                long provider = ((Double)showIfNoLast).longValue();
                if(provider > 0L) {
                    Location request = this.getFreshLocation(provider);
                    if(request != null) {
                        this.sendLocation(success, request);
                        return;
                    }
                }
            }

            showIfNoLast = options.getTable("timeout");
            if(showIfNoLast != LuaNil.nil) {
                timeout = ((Double)showIfNoLast).longValue();
            }

            if(timeout == 0L) {
                this.sendError(error, LocationProviderBase.timeoutCode, LocationProviderBase.timeoutMessage);
                return;
            }

            showIfNoLast = options.getTable("enableHighAccuracy");
            if(showIfNoLast != LuaNil.nil) {
                enableHighAccuracy = ((Boolean)showIfNoLast).booleanValue();
            }

            showIfNoLast = options.getTable("useBestProvider");
            if(showIfNoLast != LuaNil.nil) {
                useBestProvider = ((Boolean)showIfNoLast).booleanValue();
            }
        }

        String providerName = this.pickProvider(enableHighAccuracy, useBestProvider);
        if(this.activeRequest != null) {
            this.stopActiveRequest();
        }

        if(providerName != null && this.requestUpdates(providerName, this.getSingleListener())) {
            boolean delivered = false;
            // With useBestProvider the newest cached fix of any age is sent at once, the request
            // is marked done so later listener fixes and unavailable errors are skipped, and the
            // timeout becomes 60000 ms while the listener stays registered.
            if(useBestProvider) {
                Location lastLocation = this.getFreshLocation(0L);
                if(lastLocation != null) {
                    this.sendLocation(success, lastLocation);
                    delivered = true;
                    timeout = 60000L;
                }
            }

            if(this.activeRequest == null) {
                this.activeRequest = new SingleLocationTask(this, true);
            }

            this.activeRequest.configure(success, error, timeout, enableHighAccuracy, providerName);
            this.activeRequest.useLastKnown = useBestProvider;
            this.activeRequest.restartTimeout();
            this.activeRequest.done = delivered;
        } else {
            // Failure also discards any previous one-shot request.
            this.stopActiveRequest();
            this.sendError(error, LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
            this.activeRequest = null;
        }

    }

    /**
     * The cutoff is now minus the base maxAgeMillis. The most accurate fix newer than the cutoff
     * wins; an older fix is used only while no newer one has been seen, and then the newest older
     * fix. Example: with a 60000 ms window, a 30 s old fix of accuracy 50 beats a 10 s old one of
     * accuracy 80, and a 5 min old fix is returned only if neither exists.
     */
    @Override
    public final Location getLastLocation() {
        long maxAgeMillis = System.currentTimeMillis() - this.maxAgeMillis;
        Location bestLocation = null;
        float bestAccuracy = Float.MAX_VALUE;
        long lastTime = Long.MIN_VALUE;
        this.init();
        if(this.locationManager != null) {
            for(String provider : this.locationManager.getAllProviders()) {
                Location curLoc = this.locationManager.getLastKnownLocation(provider);
                if(curLoc != null) {
                    float accuracy = curLoc.getAccuracy();
                    long curTime = curLoc.getTime();
                    if(curTime > maxAgeMillis && accuracy < bestAccuracy) {
                        bestLocation = curLoc;
                        bestAccuracy = accuracy;
                        lastTime = curTime;
                    } else if(curTime < maxAgeMillis && bestAccuracy == Float.MAX_VALUE && curTime > lastTime) {
                        bestLocation = curLoc;
                        lastTime = curTime;
                    }
                }
            }
        }

        return bestLocation;
    }

    /**
     * Pauses without forgetting any request, so start can resume them.
     */
    @Override
    public final void stop() {
        this.pauseRequests();
    }

    /**
     * Resumes the one-shot request first, then every stored watch.
     */
    @Override
    public final void start() {
        this.restartAll();
    }

    /**
     * Removes the watch stored under watchId and unregisters it; an unknown id does nothing.
     */
    @Override
    public final void setMinInterval(long watchId) {
        if(this.watchers != null && !this.watchers.isEmpty()) {
            Long requestId = Long.valueOf(watchId);
            SingleLocationTask request = (SingleLocationTask)this.watchers.remove(requestId);
            if(request != null) {
                this.unregister(request);
            }
        }

    }

    /**
     * True while a watch with this id is stored; false when none is or the table was never
     * created.
     */
    @Override
    public final boolean isExpired(long watchId) {
        return this.watchers == null?false:this.watchers.containsKey(Long.valueOf(watchId));
    }
}
