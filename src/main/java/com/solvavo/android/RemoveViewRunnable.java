/*
 * Removes activity.previousView from the view flipper and releases previousForm. Only then does it
 * signal KonyMain.completionHolder, so completion is reported after the old view and form are
 * gone.
 */
package com.solvavo.android;

import com.solvavo.api.ui.Form;

final class RemoveViewRunnable implements Runnable {
    
    private KonyMain activity;
    
    RemoveViewRunnable (KonyMain activity){
	this.activity = activity;
    }
    
    /**
     * Removes the previously displayed view.
     */
    public void run() {
	activity.viewFlipper.removeView(activity.previousView);
	Form.release(activity.previousForm);
	KonyMain.completionHolder.complete();
	
    }
}
