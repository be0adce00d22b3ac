package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Private handler for messages received by instance of CustomGestureDetector
 *
 */
final class GestureMessageHandler extends Handler {
	/**
	 * The detector whose listeners and down-event state every message reads; it is set once, by
	 * the constructor.
	 */
	private CustomGestureDetector detector;

	GestureMessageHandler(CustomGestureDetector gd){
		detector=gd;
	}
	@Override
	public final void handleMessage(Message msg) {
		// Message codes 1 to 3 are the only ones expected; any other code throws, so a new message
		// type must be given its own case here.
		switch (msg.what) {
		case 1: // show press
			detector.gestureListener.onShowPress(detector.mCurrentDownEvent);
			break;

		case 2: // long press
			// Unlike the other two cases, the long press goes through the detector's static helper
			// instead of calling the listener directly.
			CustomGestureDetector.dispatchLongPress(detector);
			break;

		case 3: // tap
			// If the user's finger is still down, do not count it as a tap
			if (detector.mDoubleTapListener != null && !detector.mStillDown) {
				// The confirmation reports the stored down event, not the message, so it is the
				// position of the first touch.
				detector.mDoubleTapListener.onSingleTapConfirmed(detector.mCurrentDownEvent);
			}
			break;

		default:
			throw new RuntimeException("Unknown message " + msg); 
		}
	}
}
