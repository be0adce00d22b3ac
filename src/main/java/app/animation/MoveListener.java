/*
 * Ends a move task: it resets the holder, the base class drops the task from the running list,
 * then the move finish and, if nothing else runs, the overall finish are dispatched.
 */
package app.animation;

final class MoveListener extends ItemAnimatorListener {

    private BaseItemAnimator animator = null;

    MoveListener(BaseItemAnimator animator, AnimationTask item) {
        super(animator, item);
        this.animator = animator;
    }

    @Override
    public final void onAnimationEnd() {

        // Reset for reuse
        animator.resetMove(item.holder);

        super.onAnimationEnd();

        animator.dispatchMoveFinished(item.holder);
        animator.dispatchFinishedWhenDone();
    }
}
