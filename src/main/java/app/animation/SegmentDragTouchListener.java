/*
 * Forwards every touch on the view to the segment's drag handler and returns false, so the view's
 * own touch handling still runs.
 */
package app.animation;

import android.view.MotionEvent;
import android.view.View;

final class SegmentDragTouchListener implements View.OnTouchListener {
	private RefreshAction segment;

	SegmentDragTouchListener(RefreshAction refreshAction) {
		this.segment = refreshAction;
	}
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		segment.handleDragEvent(motionEvent);
        return false;
      }
}
