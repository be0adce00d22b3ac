/*
 * A serializable value holding one geofence's request ID, centre and radius. registerFromTable
 * stores it in the persisted ID table, and GeofenceRestorer reads it back to rebuild the geofence.
 */
package com.solvavo.api.location;

import java.io.Serializable;

public final class GeofenceRecord implements Serializable {
    private String requestId;
    private Double latitude;
    private Double longitude;
    private Float radius;

    public GeofenceRecord(String requestId, Double latitude, Double longitude, Float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public final Double getLatitude() {
        return this.latitude;
    }

    public final Double getLongitude() {
        return this.longitude;
    }

    public final Float getRadius() {
        return this.radius;
    }

    public final String getRequestId() {
        return this.requestId;
    }
}
