/*
 * Listens to an Android animator and, when an animation ends, posts a WidgetAnimationEndTask that
 * holds this listener to the UI handler. Cancel, repeat and start events do nothing.
 */
package app.animation;

import android.animation.Animator;

import com.solvavo.android.KonyMain;

final class AnimatorEndListener implements Animator.AnimatorListener {
	final FlexPropertyAnimator owner;

	AnimatorEndListener (FlexPropertyAnimator widgetAnimator) {
		owner = widgetAnimator;
	}

	@Override
    public final void onAnimationCancel (Animator arg0) {
    }

	@Override
    public final void onAnimationEnd (Animator arg0) {
		KonyMain.getUiHandler().post (new WidgetAnimationEndTask (this));
    }

	@Override
    public final void onAnimationRepeat (Animator arg0) {
    }

	@Override
    public final void onAnimationStart (Animator arg0) {
    }
}
