/*
 * Runnable that only calls refresh on the given map controller.
 */
package com.solvavo.api.ui;

final class MapRefreshTask implements Runnable {
	private MapController manager;

	MapRefreshTask(MapController manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		this.manager.refresh();
	}
}
