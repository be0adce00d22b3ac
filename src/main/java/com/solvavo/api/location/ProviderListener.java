/*
 * Turns LocationManager callbacks into callback deliveries and re-registrations on its owning
 * LocationProvider. A single-shot instance serves only the owner's activeRequest and ends it after
 * one fix or an unavailable status; a repeating instance serves every stored watch. Provider
 * enable and disable events re-pick providers through the owner's pause and restart methods.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Iterator;

final class ProviderListener implements LocationListener {
    private LocationProvider owner;
    private boolean singleShot;

    public ProviderListener(LocationProvider owner, boolean singleShot) {
        this.owner = owner;
        this.singleShot = false;
        this.singleShot = singleShot;
    }

    /**
     * A repeating listener delivers to watches whose requestId matches the fix's provider, or to
     * all when the fix names none, and restarts every watch's timeout even when nothing was
     * delivered to it.
     */
    @Override
    public final void onLocationChanged(Location location) {
        String provider;
        if(this.singleShot) {
            if(this.owner.activeRequest != null && location != null) {
                if(!this.owner.activeRequest.done) {
                    this.owner.activeRequest.deliverLocation(location);
                }

                this.owner.stopActiveRequest();
                this.owner.activeRequest = null;
            }
        } else if(this.owner.watchers != null && !this.owner.watchers.isEmpty()) {
            Iterator it = this.owner.watchers.values().iterator();

            while(it.hasNext()) {
                SingleLocationTask task = (SingleLocationTask)it.next();
                provider = location.getProvider();
                if(provider == null || provider.equals(task.requestId)) {
                    task.deliverLocation(location);
                }

                task.restartTimeout();
            }
        }

    }

    /**
     * Restarts a one-shot request without best-provider selection so it can move provider, then
     * re-registers all watches; nothing happens without a manager.
     */
    @Override
    public final void onProviderDisabled(String providerName) {
        if(this.owner.locationManager != null) {
            if(this.owner.activeRequest != null && !this.owner.activeRequest.useLastKnown) {
                this.owner.stopActiveRequest();
                this.owner.startActiveRequest();
            }

            this.owner.unregisterAll();
            this.owner.restartWatchers();
        }

    }

    @Override
    public final void onProviderEnabled(String provider) {
        this.owner.pauseRequests();
        this.owner.restartAll();
    }

    /**
     * Status 0 or 1 ends the one-shot request only if it uses that provider, but errors every
     * watch regardless of provider, keeping them registered.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        if(status == 0 || status == 1) {
            if(this.singleShot) {
                if(this.owner.activeRequest != null && this.owner.activeRequest.requestId.equals(provider)) {
                    if(!this.owner.activeRequest.done) {
                        this.owner.activeRequest.deliverError(LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
                    }

                    this.owner.stopActiveRequest();
                    this.owner.activeRequest = null;
                }
            } else if(this.owner.watchers != null && !this.owner.watchers.isEmpty()) {
                Iterator it = this.owner.watchers.values().iterator();

                while(it.hasNext()) {
                    SingleLocationTask task = (SingleLocationTask)it.next();
                    task.deliverError(LocationProviderBase.positionUnavailableCode, LocationProviderBase.positionUnavailableMessage);
                    task.restartTimeout();
                }
            }
        }

    }
}
