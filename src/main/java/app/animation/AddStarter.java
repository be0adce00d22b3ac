/*
 * Posted by runPendingAnimations after the move and remove delays; when run, it starts the add
 * task with a fresh AddListener.
 */
package app.animation;

final class AddStarter implements Runnable {

    private BaseItemAnimator animator = null;
    private AnimationTask item = null;

    AddStarter(BaseItemAnimator baseAnimator, AnimationTask item) {
        animator = baseAnimator;
        this.item = item;
    }

    public final void run() {
        item.start(new AddListener(animator, item));
    }
}
