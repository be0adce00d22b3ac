package app.animation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

/**
 * Listener of a set played in reverse: when it ends, the set after it is started, until the
 * index passes the last set.
 */
final class HideAnimationListener implements Animation.AnimationListener {
	private SegmentAnimator animator;
	private int index;
	private View target;
	private SparseArray animationSets;
	/**
	 * Handed on unchanged to each following set.
	 */
	private boolean forward;

	HideAnimationListener(SegmentAnimator animator, int index, View target, SparseArray animationSets, boolean forward) {
		this.animator = animator;
		this.index = index;
		this.target = target;
		this.animationSets = animationSets;
		this.forward = forward;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// This always asks for the next index. Stopping past the last set is left to
		// startAnimationSet.
		this.animator.startAnimationSet(this.target, this.animationSets, this.index + 1, this.forward);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
