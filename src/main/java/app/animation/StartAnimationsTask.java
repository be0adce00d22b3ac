package app.animation;

import android.util.SparseArray;

/**
 * Posted after the animation delay: starts the chain of animation sets with the last set, played
 * forwards; each set's listener starts the next one.
 */
final class StartAnimationsTask implements Runnable {
	private SegmentAnimator animator;
	private SparseArray animationSets;

	StartAnimationsTask(SegmentAnimator animator, SparseArray animationSets) {
		this.animator = animator;
		this.animationSets = animationSets;
	}

	@Override
	public final void run() {
		// size() - 1 is a position in the array, not a key. With no sets it is -1.
		this.animator.startAnimationSet(this.animator.view, this.animationSets, this.animationSets.size() - 1, true);
	}
}
