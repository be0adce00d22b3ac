/*
 * Wraps the static KonyApplication.startApplication call in a Runnable, so the application start
 * happens on whichever thread executes it.
 */
package com.solvavo.android;

final class AppStartRunnable implements Runnable {
    
    private KonyApplication application;
    
    AppStartRunnable(KonyApplication application) {
	this.application=application;
    }
    
    @Override
    public final void run() {
	KonyApplication.startApplication();
    }
}
