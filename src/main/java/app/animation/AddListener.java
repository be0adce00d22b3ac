/*
 * Ends an add task. The base class first drops it from the running list, so the following
 * isRunning check can see that list empty.
 */
package app.animation;

final class AddListener extends ItemAnimatorListener {

    private BaseItemAnimator animator = null;

    AddListener(BaseItemAnimator animator, AnimationTask item) { 
        super(animator, item);
        this.animator = animator;
    }

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();

        animator.dispatchAddFinished(item.holder);
        animator.dispatchFinishedWhenDone();
    }
}
