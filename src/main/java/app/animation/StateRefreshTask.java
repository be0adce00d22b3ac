/*
 * Runnable that, when the listener's owning animation has fill mode 2, reapplies keyframe values
 * from its animation map with argument 1.
 */
package app.animation;

final class StateRefreshTask implements Runnable {
    private ChildAnimationListener owner;

    StateRefreshTask(ChildAnimationListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        if (this.owner.owner.fillMode == 2) {
            SegmentAnimator.applyKeyframeValues(this.owner.owner, this.owner.owner.animationMap, 1);
        }
    }
}
