package com.solvavo.android;

import android.os.Looper;
import android.os.Message;

import com.solvavo.vm.ExceptionConverter;
import com.solvavo.vm.VMHandler;

/**
 * Handler of the script thread. Message 0 starts the app's screen; messages 1 and 7 carry a
 * Function (obj) and its arguments (Bundle key0..keyN), which the script engine runs here.
 */
final class KonyThreadHandler extends VMHandler {
    private final KonyThread thread;

    KonyThreadHandler(final KonyThread thread) {
        // Binds to the looper of the thread that constructs it, so it must be made on the script
        // thread after its looper is prepared.
        super(Looper.myLooper());
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Views may only be touched on the main thread, so setting the content view is posted
            // there.
            KonyMain.getUiHandler().post(new SetContentViewRunnable(this, KonyMain.getActContext()));
        } else if (msg.what == 1 || msg.what == 7) {
            try {
                KonyMain.getJSEngine().a(msg);
            } catch (Throwable t) {
                KonyApplication application = (KonyApplication) KonyApplication.getAppContext();
                // An error raised by the uncaught-exception handler itself is only logged, so the
                // handler is never called again on its own failure.
                if (application != null && msg.obj != KonyMain.getUncaughtExceptionHandler()) {
                    application.handleUncaughtError(ExceptionConverter.convert(t));
                } else {
                    android.util.Log.e("KonyThreadHandler", "script error", t);
                }
            }
        } else {
            super.handleMessage(msg);
        }
    }
}
