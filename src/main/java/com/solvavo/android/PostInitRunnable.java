/*
 * Continues startup after the security checks. If none failed, it clears isRootDetectionPending
 * and calls continueStartup. For a KonyMain activity still marked startupPending, it then
 * completes initialization, prepares the runtime and launches the app.
 */
package com.solvavo.android;

final class PostInitRunnable implements Runnable {

    private AppInitRunnable startupRunnable;

    PostInitRunnable(final AppInitRunnable startupRunnable) {
	this.startupRunnable = startupRunnable;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {

	if(!KonyApplication.isSecurityCheckFailed()){
	    KonyApplication.isRootDetectionPending = false;
	    startupRunnable.application.continueStartup();
	    if(KonyMain.getActContext() != null){
		KonyMain mainActivity = KonyMain.getActContext();
		if(mainActivity.startupPending){
		    mainActivity.completeInitialization();
		    KonyMain.prepareRuntime();
		    mainActivity.launchApp();
		}
	    }
	}

	// The failure flag is tested again rather than handled by an else, so a failure recorded
	// during the steps above still shows the alert.
	if(KonyApplication.isSecurityCheckFailed() && KonyMain.getActContext() != null) {
	    KonyMain.getActContext().showSecurityAlert(KonyMain.getActContext());
	}
    }
}
