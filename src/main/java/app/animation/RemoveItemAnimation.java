/*
 * Runs the remove animation for one row from its rowData tables, building it through the widget
 * holder without starting it and attaching the listener to the result. The ValueAnimator it gets
 * is stored in the shared SectionItemAnimator's animator field, where MoveItemAnimation later
 * reads it. That field is set to null whenever no animation is made.
 */
package app.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

final class RemoveItemAnimation extends SectionAnimationTask {

    private SectionItemAnimator animator;

    RemoveItemAnimation(SectionItemAnimator animator, RecyclerView.ViewHolder holder) {
        super(holder);

        this.animator = animator;
    }

    @Override
    final void start(ItemAnimatorListener listener) {

        // animateRemove only queues rows that have rowData, so this else covers rowData cleared
        // between queueing and start. Like a missing animation, it finishes the task without a
        // listener.
        if ( holder.rowData != null ) {

            Object definition = holder.rowData.getTable("definition"),
                 callbacks  = holder.rowData.getTable("callbacks"),
                 config     = holder.rowData.getTable("config");

            holder.widgetHolder.setAnimation(definition, config, callbacks, false);
            holder.widgetHolder.applyAnimationButDontStart();

            WidgetAnimator animation = holder.widgetHolder.getAnimationObject();
            if ( animation != null ) {
                animator.animator = (ValueAnimator) animation.getAnimationResult();
                animator.animator.addListener(listener);

                tag = AnimationBuilder.build(new WidgetAnimator[]{animation});
            } else {
                animator.animator = null;
                animator.finishAnimation(this);
            }
        } else {
            animator.animator = null;
            animator.finishAnimation(this);
        }
    }

    @Override
    final void cancel() {
        // Tags of other types, or a null tag, are left alone.
        if ( tag instanceof ObjectAnimator ) {
            ((ObjectAnimator) tag).cancel();
        } else if ( tag instanceof AnimatorSet ) {
            ((AnimatorSet) tag).cancel();
        }
    }

}
