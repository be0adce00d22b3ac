/*
 * Deferred task that calls the animator's notifyStart, and skips it when no animator object is
 * attached at run time.
 */
package app.animation;

final class PendingRefreshTask implements Runnable {
	private FlexPropertyAnimator widgetAnimator;
	PendingRefreshTask(FlexPropertyAnimator widgetAnimator) {
		this.widgetAnimator = widgetAnimator;
	}
	public final void run() {
	    if (widgetAnimator.animator != null) {
	      widgetAnimator.notifyStart();
	    }
	  }
}
