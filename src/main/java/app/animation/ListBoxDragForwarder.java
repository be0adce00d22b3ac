/*
 * Hands every touch event it receives straight to the list box's drag handling.
 */
package app.animation;

import android.view.MotionEvent;

final class ListBoxDragForwarder implements TouchListener {
	private KMListBox listBox2;

	ListBoxDragForwarder(KMListBox listBox) {
		this.listBox2 = listBox;
	}

	@Override
	public final void handleTouch(MotionEvent motionEvent) {
		listBox2.handleDragEvent(motionEvent);
	}
}
