package com.solvavo.api.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class MapReadyCallback implements OnMapReadyCallback {
    private MapWidget holder;

    MapReadyCallback(MapWidget holder) {
        this.holder = holder;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        // Stored before the hand-off so code reached from setKonyMap or attachGoogleMap can use
        // googleMap.
        holder.googleMap = map;
        // hand the map over to the placeholder view and the map wrapper
        ((KonyMapV2View)holder.mapView)
        .setKonyMap(holder.konyMap);
        holder.konyMap.attachGoogleMap(holder.googleMap);
    }
}
