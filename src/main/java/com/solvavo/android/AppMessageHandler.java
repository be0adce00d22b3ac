package com.solvavo.android;

import android.os.Handler;
import android.os.Message;

/**
 * {@link Handler} that processes the splash screen stop and the
 * application exit messages.
 *
 */
final class AppMessageHandler extends Handler {

    private KonyApplication application;

    AppMessageHandler(final KonyApplication application) {
	this.application = application;
    }

    public final void handleMessage(Message msg) {
	// 99990: stop the splash screen, 99991: exit the application
	if (msg.what == 99990) {
	    KonyMain.splashState = 1;		
	} else if (msg.what == 99991) {
	    application.notifyEvent(611, null);
	    KonyMain.splashImage.setAnimation(null);
	    KonyMain.splashImage.setImageDrawable(null);
	    // Exit is delayed 3000 ms after the exit event is sent, with the splash image already
	    // cleared.
	    KonyApplication.mainHandler.postDelayed(new ExitRunnable(this), 3000);
	} else {
	    super.handleMessage(msg);
	}
    }
}
