/*
 * Posted by runPendingAnimations after any remove delay; when run, it starts the move task with a
 * fresh MoveListener.
 */
package app.animation;

final class MoveStarter implements Runnable {

    private BaseItemAnimator animator = null;
    private AnimationTask item = null;

    MoveStarter(BaseItemAnimator baseAnimator, AnimationTask item) {
        animator = baseAnimator;
        this.item = item;
    }

    public final void run() {
        item.start(new MoveListener(animator, item));
    }
}
