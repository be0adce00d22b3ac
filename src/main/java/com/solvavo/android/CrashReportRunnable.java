/*
 * Reports a crash on whichever thread runs it. run converts the stored Throwable with
 * ExceptionConverter.convert and gives the result to handleUncaughtError on the application held
 * by the CrashHandler.
 */
package com.solvavo.android;

import com.solvavo.vm.ExceptionConverter;

final class CrashReportRunnable implements Runnable {

    private CrashHandler crashHandler;
    private Throwable throwable;

    CrashReportRunnable(final CrashHandler crashHandler,Throwable t) {
	this.crashHandler = crashHandler;
	this.throwable = t;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Runnable#run()
     * 
     */
    @Override
    public final void run() {
	crashHandler.application.handleUncaughtError(ExceptionConverter.convert(throwable));
    }
}
