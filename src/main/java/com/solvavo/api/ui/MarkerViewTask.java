/*
 * Adds a marker through the owner. A selected, draggable marker gets the provider's info view
 * attached natively when the provider returns one; otherwise its callout is disabled and the plain
 * marker is added, as for every other marker.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * A task that displays a pin marker on the map.
 */
final class MarkerViewTask implements Runnable {
	private MapHolder owner;
	private MarkerInfo m;

	MarkerViewTask(MapHolder owner, MarkerInfo m) {
		this.owner = owner;
		this.m = m;
	}
	
	@Override
	public final void run() {
		if(m.isSelected()&&m.draggable){

			View markerInfoView = owner.infoViewProvider.getInfoView(m.properties);
			if(markerInfoView!=null){
				m.setVisible(true);
				owner.addNativeView(m, markerInfoView);
			}
			else{
				m.getUserData().setTable(ViewProperties.CALLOUT_ENABLED,false);
				owner.addMarker(m);
			}
		}else{
			owner.addMarker(m);
		}
	}
}
