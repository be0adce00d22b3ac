/*
 * Runs a move task only when the shared SectionItemAnimator's animationType is 1. It starts the
 * task with that animator's shared animator field, which RemoveItemAnimation sets; otherwise it
 * finishes the task at once.
 */
package app.animation;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class MoveItemAnimation extends RowAnimationTask {

    private SectionItemAnimator animator = null;
    private View view = null;

    MoveItemAnimation(SectionItemAnimator animator, RecyclerView.ViewHolder holder, View view) {
        super(holder);

        this.animator = animator;
        this.view = view;
    }

    @Override
    final void start(ItemAnimatorListener listener) {
        if ( animator.animationType == 1 ) {
            SectionItemAnimator.startTaskAnimator(animator, this, animator.animator, listener);
        } else {
            animator.finishAnimation(this);
        }
    }

    @Override
    final void cancel() {
        if (tag instanceof ObjectAnimator) {
            ((ObjectAnimator) tag).cancel();
        }

        // Clears the translation so the row view returns to its laid-out position, whether or not
        // tag held an ObjectAnimator.
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

}
