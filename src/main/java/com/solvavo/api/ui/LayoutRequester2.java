package com.solvavo.api.ui;

/**
 * Requests a relayout of the tab container from a posted runnable.
 */
final class LayoutRequester2 implements Runnable {
	private TabContainer host;
	
	LayoutRequester2(TabContainer host) {
		this.host  = host;
	}
	
	@Override
	public final void run() {
		host.requestLayout();
	}
}
