package com.solvavo.api.ui;

import android.content.Context;

import com.google.android.gms.maps.MapView;

/**
 * The map widget's view: Google's map view, told which map holder draws on it once the map is ready.
 */
public final class KonyMapV2View extends MapView {
	/**
	 * The map holder that draws on this view, given once the map is ready.
	 */
	private MapHolder konyMap;

	public KonyMapV2View(Context context) {
		super(context);
	}

	public void setKonyMap(MapHolder konyMap) {
		this.konyMap = konyMap;
	}
}
