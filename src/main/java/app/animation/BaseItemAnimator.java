/*
 * Queues add, remove and move tasks as RecyclerView asks for them. runPendingAnimations then moves
 * each task into runningAnimations and posts a starter on the row's view: removes start at once,
 * moves wait for the remove duration, and adds wait for both. Each starter gives its task a
 * listener that, on end, removes the task from runningAnimations and dispatches the matching
 * finish; once that list is empty, dispatchAnimationsFinished fires. Subclasses supply the
 * concrete tasks and the prepare and reset hooks.
 */
package app.animation;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Queued removes and moves that have not started yet. They only decide the start delays in
     * runPendingAnimations and are zeroed once those are posted.
     */
    private int removeCount = 0,
                    moveCount = 0;

    /**
     * Copy-on-write lists let endAnimation and endAnimations remove entries while iterating, since
     * each loop walks a snapshot. runningAnimations is package-visible because
     * ItemAnimatorListener removes finished tasks from it.
     */
    private List pendingAnimations = new CopyOnWriteArrayList();
    List runningAnimations = new CopyOnWriteArrayList();

    /**
     * Cancels the task and sends the finish callback that matches its type. A remove or move still
     * in the pending list also lowers its counter, so runPendingAnimations adds no delay for it.
     */
    private void dispatchFinished(AnimationTask task) {

        task.cancel();

        if ( task instanceof ItemAnimationTask ) {
            dispatchAddFinished(task.holder);
        } else if ( task instanceof SectionAnimationTask ) {

            if ( pendingAnimations.contains(task) ) {
                removeCount--;
            }
            dispatchRemoveFinished(task.holder);

        } else if ( task instanceof RowAnimationTask ) {

            if ( pendingAnimations.contains(task) ) {
                moveCount--;
            }
            dispatchMoveFinished(task.holder);
        }
    }

    /**
     * Checks only the running list, so the overall finished callback can fire while tasks still
     * wait in pendingAnimations.
     */
    final void dispatchFinishedWhenDone() {
        if ( !isRunning() ) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Called by tasks whose start finds nothing to animate, in place of the listener's end
     * handling; it does not call dispatchFinishedWhenDone itself.
     */
    protected final void finishAnimation(AnimationTask task) {

        // Remove the finished task from the running list
        runningAnimations.remove(task);
        // Specific dispatch finish callbacks
        dispatchFinished(task);
    }

    // --------------------------------------------------
    // Builtin animation task contractors
    // --------------------------------------------------

    public abstract ItemAnimationTask createAddAnimation(WidgetViewHolder item);
    public abstract SectionAnimationTask createRemoveAnimation(WidgetViewHolder item);
    public abstract RowAnimationTask createMoveAnimation(WidgetViewHolder item, int x, int y, int toX, int toY);

    public abstract void prepareAdd(WidgetViewHolder item);
    public abstract void resetMove(WidgetViewHolder item);

    // --------------------------------------------------
    // Animation task triggers or cancel method handlers
    // --------------------------------------------------

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {

        // Only the first pending task for this holder is finished and removed, then the loop
        // stops.
        for (Object pendingAnimation : pendingAnimations) {

            AnimationTask task = (AnimationTask) pendingAnimation;
            if (task.holder == item) {
                dispatchFinished(task);
                pendingAnimations.remove(task);
                break;
            }
        }

        // Likewise, only the first running task for this holder is cancelled, finished and
        // dropped.
        for (Object runningAnimation : runningAnimations) {

            AnimationTask task = (AnimationTask) runningAnimation;
            if (task.holder == item) {
                task.cancel();
                dispatchFinished(task);
                runningAnimations.remove(task);
                break;
            }
        }

        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {

        for (Object pendingAnimation : pendingAnimations) {

            AnimationTask task = (AnimationTask) pendingAnimation;
            dispatchFinished(task);
        }

        for (Object runningAnimation : runningAnimations) {
            AnimationTask task = (AnimationTask) runningAnimation;
            dispatchFinished(task);
        }

        // Zeroing after the loops overrides the per-task decrements, so nothing from the ended
        // batch delays later tasks.
        moveCount = 0;
        removeCount = 0;

        pendingAnimations.clear();
        runningAnimations.clear();

        dispatchFinishedWhenDone();
    }

    // --------------------------------------------------
    // Animation callbacks implementation
    // --------------------------------------------------

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder item) {
        boolean animated = true;
        WidgetViewHolder holder = (WidgetViewHolder)item;

        // Only rows at cachedPosition 0 with a rowStyle, or at cachedPosition 2 with a rowState,
        // get an add task. No counter is raised, since adds delay nothing else. Other rows report
        // the add finished at once and return false.
        if ( ( holder.cachedPosition == 0 && holder.rowStyle != null ) || ( holder.cachedPosition == 2 && holder.rowState != null ) ) {
            prepareAdd((WidgetViewHolder)item);
            pendingAnimations.add(createAddAnimation((WidgetViewHolder)item));
        } else {
            animated = false;
            dispatchAddFinished(item);
        }

        return animated;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder arg1, RecyclerView.ViewHolder arg2, int arg3, int arg4, int arg5, int arg6) {
        // Changes are never animated; false tells RecyclerView that no runPendingAnimations call
        // is needed for them.
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder item, int x, int y, int toX, int toY) {

        AnimationTask holder = createMoveAnimation((WidgetViewHolder)item, x, y, toX, toY);
        // A null task from the subclass means no move: the finish is dispatched immediately and
        // false is returned.
        boolean ret = holder != null;

        if ( ret ) {

            moveCount++;
            pendingAnimations.add(holder);

        } else {
            dispatchMoveFinished(item);
        }

        return ret;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder item) {
        boolean animated = true;

        WidgetViewHolder holder = (WidgetViewHolder)item;

        // Rows without rowData have no remove tables to read, so they finish at once.
        if ( holder.rowData != null ) {
            removeCount++;
            pendingAnimations.add(createRemoveAnimation((WidgetViewHolder)item));
        } else {
            animated = false;
            dispatchRemoveFinished(item);
        }

        return animated;
    }

    // --------------------------------------------------
    // Internal animation handlers
    // --------------------------------------------------

    @Override
    public boolean isRunning() {
        return !runningAnimations.isEmpty();
    }

    @Override
    public void runPendingAnimations() {

        // Run remove animations first
        if ( !pendingAnimations.isEmpty() ) {

            for (Object pendingAnimation : pendingAnimations) {

                AnimationTask task = (AnimationTask) pendingAnimation;
                runningAnimations.add((AnimationTask) pendingAnimation);

                if ( task instanceof SectionAnimationTask ) {

                    ViewCompat.postOnAnimation(task.holder.itemView, new RemoveStarter(this, task));

                } else if ( task instanceof ItemAnimationTask ) {

                    // Adds wait for both phases. With a move duration of 250 and a remove duration
                    // of 120, an add in a batch with one remove and one move starts after 370 ms,
                    // or after 120 ms if there were only removes.
                    int delay = 0;

                    if ( moveCount > 0 ) {
                        delay += getMoveDuration();
                    }

                    if ( removeCount > 0 ) {
                        delay += getRemoveDuration();
                    }

                    ViewCompat.postOnAnimationDelayed(task.holder.itemView, new AddStarter(this, task), delay);

                } else if ( task instanceof RowAnimationTask ) {

                    // Moves wait only for removes: with a remove duration of 120 they start after
                    // 120 ms, and with no removes they start at once.
                    int delay = 0;

                    if ( removeCount > 0 ) {
                        delay += 0 + getRemoveDuration();
                    }

                    ViewCompat.postOnAnimationDelayed(task.holder.itemView, new MoveStarter(this, task), delay);
                }
            }

            // Counters and the pending list are reset after all starters are posted, since the
            // delays were read inside the loop. The tasks now live only in runningAnimations.
            removeCount = moveCount = 0;
            pendingAnimations.clear();
        }
    }
}
