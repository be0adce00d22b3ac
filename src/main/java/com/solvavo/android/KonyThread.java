/*
 * A looper thread whose run creates a KonyThreadHandler, registers it through setHandler, queues
 * an empty message 0 and then loops. The constructor keeps the handler returned by
 * getUncaughtExceptionHandler.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

final class KonyThread extends Thread {		
    public volatile Handler mHandler;
    java.lang.Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
    
    public KonyThread() {
        uncaughtExceptionHandler = getUncaughtExceptionHandler();
    }
    
    public final void run() {
	Looper.prepare();
	mHandler = new KonyThreadHandler(this);
	KonyMain.getAppInstance().setHandler(mHandler);
	mHandler.sendEmptyMessage(0);
	Looper.loop();
    }
}
