package app.animation;

import android.animation.Animator;

final class AnimatorEndListener implements Animator.AnimatorListener {
	final WidgetAnimator2 owner;

	AnimatorEndListener (WidgetAnimator2 widgetAnimator) {
		owner = widgetAnimator;
	}

	@Override
    public final void onAnimationCancel (Animator arg0) {
    }

	@Override
    public final void onAnimationEnd (Animator arg0) {
		if (owner.handler != null) {
			owner.handler.post (new AnimationEndTask (this));
		}
    }

	@Override
    public final void onAnimationRepeat (Animator arg0) {
    }

	@Override
    public final void onAnimationStart (Animator arg0) {
    }
}
