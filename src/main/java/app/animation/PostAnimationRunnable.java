package app.animation;

/**
 * Posted when a set of a forward pass has ended; index is the set that follows it. Once the last
 * set has ended (index below 0) the pass is over: the iteration-end callback runs, fill mode 1 or
 * 3 keeps the values of the last keyframe while the other modes put back a view that began larger
 * than its parent, and the end callback runs.
 */
final class PostAnimationRunnable implements Runnable {
    private ChildAnimationListener listener;
    private int index;
    private boolean afterForwardPass;

    PostAnimationRunnable(ChildAnimationListener listener, int index, boolean afterForwardPass) {
        this.listener = listener;
        this.index = index;
        this.afterForwardPass = afterForwardPass;
    }

    @Override
    public final void run() {
        // Sets that still have a successor, and runs outside a forward pass, end nothing here.
        if (this.index >= 0 || !this.afterForwardPass) {
            return;
        }
        SegmentAnimator animator = this.listener.owner;
        // The iteration-end event fires before the fill step, and the end event after it, so the
        // end handler sees the final values.
        SegmentAnimator.fireIterationEndEvent(animator);
        if (animator.fillMode == 1 || animator.fillMode == 3) {
            SegmentAnimator.applyKeyframeValues(animator, animator.animationMap, 0);
        } else {
            SegmentAnimator.restoreIfLargerThanParent(animator);
        }
        SegmentAnimator.fireEndEvent(animator);
    }
}
