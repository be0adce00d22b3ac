/*
 * Holds one deferred map call and, when run, replays its method id and arguments through
 * MapViewApi.dispatch, dropping any result.
 */
package com.solvavo.js.api;

final class MapViewTask implements Runnable {
	private MapViewApi delegate = null;
	private int methodId = -1;
	private Object[] params = null;
	
	MapViewTask(final MapViewApi delegate, final int methodId, final Object[] params) {
		this.delegate = delegate;
		this.methodId = methodId;
		this.params = params;
	}

	@Override
	public final void run() {
		delegate.dispatch(methodId, params);
	}

}
