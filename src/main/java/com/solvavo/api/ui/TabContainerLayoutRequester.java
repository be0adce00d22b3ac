/*
 * Runnable that asks a TabContainer to lay out again when run; setHeight posts it after changing
 * the scroll host's params.
 */
package com.solvavo.api.ui;

final class TabContainerLayoutRequester implements Runnable {
	private TabContainer host;
	
	TabContainerLayoutRequester(TabContainer host) {
		this.host  = host;
	}
	
	@Override
	public final void run() {
		host.requestLayout();
	}
}
