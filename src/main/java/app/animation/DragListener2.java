package app.animation;

import android.view.MotionEvent;

/**
 * Forwards every touch on a row to the list box's drag handling.
 */
final class DragListener2 implements TouchListener {
	private KMListBox listBox2;

	DragListener2(KMListBox listBox) {
		this.listBox2 = listBox;
	}

	@Override
	public final void handleTouch(MotionEvent motionEvent) {
		listBox2.handleDragEvent(motionEvent);
	}
}
