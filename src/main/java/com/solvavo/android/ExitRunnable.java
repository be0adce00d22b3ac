/*
 * Ends the process: it finishes the current KonyMain activity if one exists, then calls
 * System.exit(0).
 */
package com.solvavo.android;

final class ExitRunnable implements Runnable {
    ExitRunnable(AppMessageHandler handler) {}

	public final void run() {
	    KonyMain activity = KonyMain.getActivityContext();
	    if (activity != null) {
			activity.finish();
	    }
	    System.exit(0);
	}
}
