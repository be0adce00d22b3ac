package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads the native VM libraries for protected builds, runs the security
 * checks and then continues on the main thread.
 *  
 */
final class AppInitRunnable implements Runnable {

    final KonyApplication application;

    AppInitRunnable(final KonyApplication application) {
	this.application = application;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {

	String buildType = KonyApplication.buildProperties.getProperty("BUILD");
	// Only protected builds load these native libraries, with c++_shared ahead of the VM library
	// that links against it.
	if(buildType.equals("protected")){
	    System.loadLibrary("c++_shared");
	    System.loadLibrary("konyjsvm");
	}

	// Each check runs only if no earlier check has failed.
	if(!KonyApplication.isSecurityCheckFailed()){
	    KonyApplication.runAutoApprovalCheck();
	}
	if(!KonyApplication.isSecurityCheckFailed()){
	    KonyApplication.runRootDetection();
	}

	// The continuation is posted to the main thread because it touches the activity.
	new Handler(Looper.getMainLooper()).post(new PostInitRunnable(this));
    }
}
