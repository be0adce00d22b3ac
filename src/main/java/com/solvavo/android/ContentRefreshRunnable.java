package com.solvavo.android;

import com.solvavo.api.ui.AudioCache;
import com.solvavo.api.ui.DrawerHost;

/**
 * Refreshes the content screen of the main activity.
 *
 */
final class ContentRefreshRunnable implements Runnable {
    private KonyMain activity;
    ContentRefreshRunnable(KonyMain activity){
	this.activity = activity;
    }
    
    /**
     * A call to {@link KonyMain#getContentScreen()} gets the current
     * content screen, which is refreshed unless {@link AudioCache#isActive()}.
     */
    public void run() {
	DrawerHost contentScreen = activity.getContentScreen();
	// A refresh is skipped while AudioCache is active and when there is no content screen.
	if(contentScreen != null && !AudioCache.isActive()){
	    contentScreen.refresh(true);
	}
    }
}
