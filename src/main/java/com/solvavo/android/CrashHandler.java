package com.solvavo.android;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    final KonyApplication application;

    CrashHandler(final KonyApplication application) {
	this.application = application;
    }

    /**
     * An uncaught Throwable will be posted to the UI thread
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable t) {
	// The error is handled on the UI thread, not on the thread that threw.
	KonyMain.postToUiThread(new CrashReportRunnable(this,t));
    }
}
