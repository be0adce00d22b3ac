package app.animation;

final class StateRefreshTask implements Runnable {
    private StripEventListener owner;

    StateRefreshTask(StripEventListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        // Acts only when the owner's fillMode is 2; otherwise it does nothing.
        if (this.owner.owner.fillMode == 2) {
            SegmentAnimator.access$1300(this.owner.owner, this.owner.owner.animationMap, 1);
        }
    }
}
