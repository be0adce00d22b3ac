package app.animation;

import android.view.MotionEvent;

final class DragListener implements TouchListener {
	private RefreshAction segment;

	DragListener(RefreshAction refreshAction) {
		this.segment = refreshAction;
	}
	/**
	 * Gives motion events to the same drag handler that SegmentDragTouchListener uses.
	 */
	public void handleTouch(MotionEvent motionEvent) {
		segment.handleDragEvent(motionEvent);
	}
}
