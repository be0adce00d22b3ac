/*
 * Posted by runPendingAnimations with no delay; when run, it starts the remove task with a fresh
 * RemoveListener.
 */
package app.animation;

final class RemoveStarter implements Runnable {

    private BaseItemAnimator animator = null;
    private AnimationTask item = null;

    RemoveStarter(BaseItemAnimator animator, AnimationTask item) {
        this.animator = animator;
        this.item = item;
    }

    public final void run() {
        item.start(new RemoveListener(animator, item));
    }
}
