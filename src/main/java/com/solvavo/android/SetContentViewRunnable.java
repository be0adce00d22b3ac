package com.solvavo.android;

/**
 * Runnable responsible to set content view to the activity
 * 
 */
final class SetContentViewRunnable implements Runnable {
	private KonyMain activity;
	SetContentViewRunnable (KonyThreadHandler handler,KonyMain activity){
		this.activity = activity;
	}

	/**
	 * Sets content view to {@link KonyMain}
	 */
	public void run() {
		// setContentView has to run on the UI thread, which is why this is a Runnable.
		activity.setContentView(activity.createContentView());		
	} 
}
