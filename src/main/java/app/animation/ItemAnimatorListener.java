/*
 * Bridges the framework's onAnimationEnd(Animator) to a no-argument hook, whose base version drops
 * the task from runningAnimations. Subclasses call it first, so their later isRunning check sees
 * the list without this task.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ItemAnimatorListener extends AnimatorListenerAdapter {

    AnimationTask item = null;
    private BaseItemAnimator animator = null;

    ItemAnimatorListener(BaseItemAnimator animator, AnimationTask item) {
        super();
        this.animator = animator;
        this.item = item;
    }

    public void onAnimationEnd() {
        animator.runningAnimations.remove(item);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        onAnimationEnd();
    }
}
