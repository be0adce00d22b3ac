/*
 * Ends a remove task. The base class first drops it from the running list, so the following
 * isRunning check can see that list empty.
 */
package app.animation;

final class RemoveListener extends ItemAnimatorListener {

    private BaseItemAnimator animator = null;

    RemoveListener(BaseItemAnimator animator, AnimationTask item) {
        super(animator, item);
        this.animator = animator;
    }

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();

        animator.dispatchRemoveFinished(item.holder);
        animator.dispatchFinishedWhenDone();
    }

}
