/*
 * Timeout and delivery helper for one location request of a LocationProvider. configure sets the
 * callbacks, timeout and request ID, and scheduleTimeout or restartTimeout posts the task itself
 * with that delay. When it fires, run may fall back to the provider's current location before
 * reporting a timeout. A single-update task then stops the provider's active request; otherwise it
 * re-arms itself.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.os.Looper;

import com.solvavo.android.KonyMain;

final class SingleLocationTask implements Runnable {
    public boolean active;
    private long timeout;
    private Object successCallback;
    private Object errorCallback;
    private boolean singleUpdate;
    public String requestId;
    /**
     * When set, run tries the provider's current location before reporting a timeout.
     */
    public boolean useLastKnown;
    /**
     * When set, run skips both the fallback and the timeout error.
     */
    public boolean done;
    boolean highAccuracy;
    private LocationProvider provider;

    public SingleLocationTask(LocationProvider provider, boolean singleUpdate) {
        // timeout starts at -1, so nothing is posted until configure sets a positive value.
        this.timeout = -1L;
        this.successCallback = null;
        this.errorCallback = null;
        this.singleUpdate = false;
        this.highAccuracy = false;
        this.requestId = null;
        this.active = true;
        this.useLastKnown = false;
        this.done = false;
        this.provider = provider;
        this.singleUpdate = singleUpdate;
    }

    public final void deliverLocation(Location location) {
        LocationProvider.sendLocation(this.successCallback, location);
    }

    public final void configure(Object successCallback, Object errorCallback, long timeout, boolean highAccuracy, String requestId) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.timeout = timeout;
        this.highAccuracy = highAccuracy;
        this.requestId = requestId;
    }

    public final void deliverError(int errorCode, String errorMessage) {
        LocationProvider.sendError(this.errorCallback, errorCode, errorMessage);
    }

    /**
     * Removes any pending post of this task, then posts again when timeout is positive. All three
     * timeout methods do nothing without an activity context.
     */
    public final void restartTimeout() {
        if(KonyMain.getActivityContext() != null) {
            KonyMain.removeCallbacks(this, null);
            if(this.timeout > 0L) {
                KonyMain.postDelayed(this, this.timeout);
            }

        }
    }

    public final void scheduleTimeout() {
        if(KonyMain.getActivityContext() != null && this.timeout > 0L) {
            KonyMain.postDelayed(this, this.timeout);
        }

    }

    public final void cancelTimeout() {
        if(KonyMain.getActivityContext() != null && this.timeout > 0L) {
            KonyMain.removeCallbacks(this, null);
        }

    }

    // Timeout handler: re-posts itself off the main thread, then reports the last known fix or a timeout error.
    @Override
    public final void run() {
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            KonyMain.getHandler().post(this);
        } else if(this.errorCallback != null) {
            if(this.useLastKnown && !this.done) {
                Location location = this.provider.getFreshLocation(0L);
                if(location != null && this.successCallback != null) {
                    this.deliverLocation(location);
                    if(this.singleUpdate) {
                        this.provider.stopActiveRequest();
                        this.provider.activeRequest = null;
                        return;
                    }
                }
            }

            if(!this.done) {
                this.deliverError(LocationProviderBase.timeoutCode, LocationProviderBase.timeoutMessage);
            }

            if(this.singleUpdate) {
                this.provider.stopActiveRequest();
                this.provider.activeRequest = null;
            } else {
                this.restartTimeout();
            }
        }

    }
}
