package app.animation;

import android.view.MotionEvent;

/**
 * Receives the touch events that a widget's view intercepts.
 */
public interface TouchListener {
	/**
	 * Returns nothing, so it cannot mark the event as consumed.
	 */
	void handleTouch(MotionEvent event);
}
