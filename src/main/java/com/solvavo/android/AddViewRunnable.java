package com.solvavo.android;

import android.view.ViewGroup;

final class AddViewRunnable implements Runnable {
    private KonyMain activity;
    AddViewRunnable (KonyMain activity){
	this.activity = activity;
    }
    
    /**
     * Adds view to the device and sets it to be visible
     */
    public void run() {
	// The new view fills the flipper in both dimensions (-1 is MATCH_PARENT).
	activity.viewFlipper.addView(activity.createNextView(), new ViewGroup.LayoutParams(-1, -1));
	activity.viewFlipper.showNext();
    }
}
