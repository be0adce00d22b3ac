/*
 * Runs once when the looper goes idle and recycles the four strip and segment bitmaps of a
 * SplitSnapshotAnimation, nulling each field; the full snapshot is only dropped, not recycled.
 */
package app.animation;

import android.os.MessageQueue;

final class IdleBitmapRecycler implements MessageQueue.IdleHandler {
	private SplitSnapshotAnimation animation = null;

	IdleBitmapRecycler(SplitSnapshotAnimation animation) {
		this.animation =  animation;
	}

	public final boolean queueIdle() {
		animation.snapshot  = null;

		// Each field is checked first because showSplit may have stopped before creating all of
		// them.
		if (animation.topHalf != null) {
			animation.topHalf.recycle();
			animation.topHalf = null;
		}

		if (animation.bottomHalf != null) {
			animation.bottomHalf.recycle();
			animation.bottomHalf = null;
		}

		if (animation.upperSegment != null) {
			animation.upperSegment.recycle();
			animation.upperSegment = null;
		}

		if(animation.lowerSegment != null) {
			animation.lowerSegment.recycle();
			animation.lowerSegment = null;
		}

		// Returning false removes this handler, so it runs only once.
		return false;
	}
	
}
