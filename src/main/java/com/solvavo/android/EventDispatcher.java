package com.solvavo.android;

import android.os.Handler;
import android.os.Message;

import com.solvavo.vm.Function;

/**
 * Runs a script event handler (a Function) on the script thread; anything else is ignored.
 */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static void dispatch(Object event) {
        Handler handler = KonyMain.getHandler();
        // Without a script handler, the event is dropped silently.
        if (event instanceof Function && handler != null) {
            Message msg = Message.obtain();
            // what = 1 is the same code that handleUncaughtError uses to run a Function.
            msg.what = 1;
            msg.obj = event;
            handler.sendMessage(msg);
        }
    }
}
