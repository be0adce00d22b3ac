/*
 * When the result code is 50002 and the map exists, applies the holder's myLocationEnabled flag to
 * the map. Any other code is ignored.
 */
package com.solvavo.api.ui;


final class MyLocationListener implements ResultListener {
	private MapHolder map;
	MyLocationListener(MapHolder map) {
		this.map = map;
	}

	@Override
	public final void onResult(int code) {
		// '\uc352' is 50002
		if(code == '\uc352' && this.map.googleMap != null) {
			this.map.googleMap.setMyLocationEnabled(this.map.myLocationEnabled);
		}

	}
}
