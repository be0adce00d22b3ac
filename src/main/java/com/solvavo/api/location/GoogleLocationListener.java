/*
 * Serves one location request, either a single fix or a continuous watch, through its own Google
 * Play services client. start builds and connects the client and asks for a location settings
 * check, whose answer arrives in onResult. onConnected delivers a fresh enough cached fix and then
 * requests updates, which arrive in onLocationChanged. The listener is also its own timeout
 * Runnable: it posts itself with a delay, and run reports the timeout. Every ending path calls
 * unregister and frees the listener's slot in GoogleLocationProvider, and stopped makes late
 * callbacks do nothing.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

public final class GoogleLocationListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener, Runnable {
    private Object successCallback;
    private Object errorCallback;
    /**
     * True for a one-fix request, which ends after its first fix, failure or timeout; false for a
     * watch, which keeps running.
     */
    private boolean singleShot;
    /**
     * The key of this watcher in GoogleLocationProvider.watchers; watchLocation sets it before
     * calling start.
     */
    long watchId;
    /**
     * Milliseconds before a timeout is reported; 0 or less schedules nothing.
     */
    private long timeout;
    private GoogleApiClient apiClient;
    /**
     * Milliseconds a cached fix may be old and still be delivered on connect.
     */
    private long maximumAge;
    private boolean highAccuracy;
    /**
     * Set only for a single shot once a cached fix has been delivered; it then stops further fixes
     * and error reports from being sent.
     */
    private boolean fixReceived;
    private GoogleLocationProvider owner;
    /**
     * Set by unregister; makes every callback return without acting until start is called again.
     */
    private boolean stopped;
    /**
     * minimumTime, minimumDistance and fastestInterval hold -1 when the option was not given,
     * which makes onConnected choose the defaults.
     */
    private long minimumTime;
    private long minimumDistance;
    private long fastestInterval;

    /**
     * Reads options as script values: numbers arrive as Double and are truncated to long, so a
     * timeout of 1500.9 becomes 1500 ms. Values of any other type are ignored and the defaults
     * stay. A null options table keeps every default.
     */
    public GoogleLocationListener(GoogleLocationProvider owner, Object successCallback, Object errorCallback, LuaTable options, boolean singleShot) {
        this.apiClient = null;
        this.successCallback = null;
        this.errorCallback = null;
        this.singleShot = true;
        this.watchId = 0L;
        this.timeout = 0L;
        this.maximumAge = 0L;
        this.highAccuracy = false;
        this.fixReceived = false;
        this.stopped = false;
        this.minimumTime = -1L;
        this.minimumDistance = -1L;
        this.fastestInterval = -1L;

        this.owner = owner;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.singleShot = singleShot;
        if(options != null) {
            Object data = options.getTable("enableHighAccuracy");
            if(data instanceof Boolean) {
                this.highAccuracy = ((Boolean)data).booleanValue();
            }

            data = options.getTable("timeout");
            if(data instanceof Double) {
                this.timeout = Double.valueOf(((Double)data).doubleValue()).longValue();
            }

            data = options.getTable("maximumAge");
            if(data instanceof Double) {
                this.maximumAge = Double.valueOf(((Double)data).doubleValue()).longValue();
            }

            data = options.getTable("minimumTime");
            if (data instanceof Double) {
                this.minimumTime = Double.valueOf(((Double)data).doubleValue()).longValue();
            }

            data = options.getTable("minimumDistance");
            if (data instanceof Double) {
                this.minimumDistance = Double.valueOf(((Double)data).doubleValue()).longValue();
            } 

            data = options.getTable("fastestInterval");
            if (data instanceof Double) {
                this.fastestInterval = Double.valueOf(((Double)data).doubleValue()).longValue();
            } 
        }

    }

    /**
     * Cancels and re-posts the timeout so that only one delay is pending, counted from now.
     */
    private void rescheduleTimeout() {
        if(this.timeout > 0L) {
            this.cancelTimeout();
            this.scheduleTimeout();
        }

    }

    private void scheduleTimeout() {
        if(this.timeout > 0L) {
            KonyMain.postDelayed(this, this.timeout);
        }

    }

    private void cancelTimeout() {
        if(this.timeout > 0L) {
            KonyMain.removeCallbacks(this, null);
        }

    }

    /**
     * Builds and connects a client only when none exists. After unregister the client is null, so
     * start makes a new one. The timeout is not scheduled here but in onResult, after the settings
     * check succeeds.
     */
    public final void start() {
        this.stopped = false;
        if(this.apiClient == null) {
            this.apiClient = (new GoogleApiClient.Builder(KonyMain.getAppContext())).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            LocationRequest request = new LocationRequest();
            request.setPriority(100);
            com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
            builder.addLocationRequest(request);
            LocationSettingsRequest mLocationSettingsRequest = builder.build();
            PendingResult result = LocationServices.SettingsApi.checkLocationSettings(this.apiClient, mLocationSettingsRequest);
            result.setResultCallback(this);
            this.apiClient.connect();
        }

    }

    public final void onConnected(Bundle bundle) {
        if(this.apiClient != null && !this.stopped) {
            // For example, with maximumAge 30000 a cached fix taken 10 s ago passes the check and
            // is sent; with the default 0, only a fix stamped no earlier than now passes.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
            // Report a cached fix first if it is no older than maximumAge.
            if(lastLocation != null && lastLocation.getTime() >= System.currentTimeMillis() - this.maximumAge) {
                GoogleLocationProvider.sendLocation(this.successCallback, lastLocation);
                if(this.singleShot) {
                    this.fixReceived = true;
                    // After a cached fix, a single shot still waits up to 60 s for its one update.
                    // fixReceived stops that update or the timeout from reporting again, and
                    // whichever comes first unregisters.
                    this.timeout = 60000L;
                    this.rescheduleTimeout();
                }
            }

            LocationRequest request = LocationRequest.create();
            if(this.highAccuracy) {
                request.setPriority(100);
            } else {
                request.setPriority(102);
            }

            // A single shot asks for one update; its interval is set only when minimumTime was
            // given.
            if(this.singleShot) {
                request.setNumUpdates(1);
                if(this.minimumTime > -1L) {
                    request.setInterval(this.minimumTime);
                }
            } else {
                // A watch falls back to LocationProviderBase's defaults, and its fastest interval
                // falls back to the chosen interval: minimumTime 5000 with no fastestInterval
                // gives 5000 ms for both.
                long mTime;
                if (this.minimumTime > -1L) {
                    mTime = this.minimumTime;
                } else {
                    mTime = LocationProviderBase.timeoutMillis;
                }

                long mDist;
                if (minimumDistance > -1L) {
                    mDist = minimumDistance;
                } else {
                    mDist = LocationProviderBase.minDistance;
                }

                long finterval;
                if (fastestInterval > -1L) {
                    finterval = fastestInterval;
                } else {
                    finterval = mTime;
                }
                request.setInterval(mTime);
                request.setFastestInterval(finterval);
                request.setSmallestDisplacement(mDist);
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, request, this);
        }

    }

    /**
     * Reports position unavailable unless a fix was already sent, then unregisters and frees this
     * listener's slot in the provider. Both the report and the cleanup happen only when
     * errorCallback is set.
     */
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        if(!this.stopped && this.errorCallback != null) {
            if(!this.fixReceived) {
                GoogleLocationProvider.sendError(this.errorCallback, LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
            }

            this.unregister();
            if(this.singleShot) {
                GoogleLocationProvider.singleShotListener = null;
            } else {
                GoogleLocationProvider.watchers.remove(Long.valueOf(this.watchId));
            }
        }

    }

    /**
     * Only a single shot reacts to a suspended connection; a watch stays registered.
     */
    public final void onConnectionSuspended(int cause) {
        if(!this.stopped && this.singleShot) {
            if(!this.fixReceived) {
                GoogleLocationProvider.sendError(this.errorCallback, LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
            }

            this.unregister();
            GoogleLocationProvider.singleShotListener = null;
        }

    }

    /**
     * For a watch, fixReceived is never set, so every fix is sent and the timeout restarts;
     * timeout is then the longest allowed gap between fixes. A single shot sends its fix unless a
     * cached one already went out, and then ends.
     */
    public final void onLocationChanged(Location location) {
        if(!this.stopped && this.successCallback != null) {
            if(!this.fixReceived) {
                GoogleLocationProvider.sendLocation(this.successCallback, location);
            }

            if(this.singleShot) {
                this.unregister();
                GoogleLocationProvider.singleShotListener = null;
            } else {
                this.rescheduleTimeout();
            }
        }

    }

    // Status code 0 = SUCCESS, 6 = RESOLUTION_REQUIRED.
    public final void onResult(Result result) {
        // result is cast to LocationSettingsResult, the type returned by the settings check
        // started in start. Only a success status starts the timeout. A resolution-required status
        // ends the request the same way a failed connection does. Any other status leaves the
        // request running with no timeout.
        Status status = ((LocationSettingsResult)result).getStatus();
        if(status != null && status.getStatusCode() == 0) {
            this.scheduleTimeout();
        } else if(status != null && status.getStatusCode() == 6 && this.errorCallback != null) {
            if(!this.fixReceived) {
                GoogleLocationProvider.sendError(this.errorCallback, LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
            }

            this.unregister();
            if(this.singleShot) {
                GoogleLocationProvider.singleShotListener = null;
            } else {
                GoogleLocationProvider.watchers.remove(Long.valueOf(this.watchId));
            }
        }

    }

    /**
     * Timeout handler that acts only off the main thread; when called on the main thread, it posts
     * itself to the main handler and acts on that later run. A single shot reports a timeout
     * unless a cached fix was sent, then ends. A watch reports a timeout and re-arms, so with
     * timeout 10000 and no fixes for 30 s it reports three timeouts.
     */
    @Override
    public final void run() {
        if(!this.stopped) {
            if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
                KonyMain.getHandler().post(this);
            } else if(!this.stopped && this.errorCallback != null) {
                if(!this.fixReceived) {
                    GoogleLocationProvider.sendError(this.errorCallback, LocationProviderBase.timeoutCode, LocationProviderBase.timeoutMessage);
                }

                if(this.singleShot) {
                    this.unregister();
                    GoogleLocationProvider.singleShotListener = null;
                } else {
                    this.rescheduleTimeout();
                }
            }

        }
    }

    /**
     * Removes updates and disconnects only when the client is connected or connecting, ignoring
     * any exception. The timeout is always cancelled and the client dropped, and stopped turns
     * later callbacks into no-ops.
     */
    public final void unregister() {
        if(this.apiClient != null && (this.apiClient.isConnected() || this.apiClient.isConnecting())) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
                this.apiClient.disconnect();
            } catch (Exception e) {
            }
        }

        this.cancelTimeout();
        this.apiClient = null;
        this.stopped = true;
    }
}
