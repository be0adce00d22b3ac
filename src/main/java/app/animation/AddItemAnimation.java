/*
 * Runs the add animation for one row. It picks the animation tables from the holder's row style or
 * row state and lets the widget holder build the animation without starting it. It then hooks the
 * listener onto the result and keeps the built animator in tag so cancel can stop it. When no
 * animation object comes back, it finishes the task at once through the shared
 * SectionItemAnimator.
 */
package app.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

final class AddItemAnimation extends ItemAnimationTask {

    private SectionItemAnimator animator = null;

    AddItemAnimation(SectionItemAnimator animator, RecyclerView.ViewHolder holder) {
        super(holder);

        this.animator = animator;
    }

    @Override
    final void start(ItemAnimatorListener listener) {
        Object definition = null, callbacks = null, config = null;

        // Position 0 reads from rowStyle and position 2 from rowState, the same test animateAdd
        // uses before it queues the task. Any other case leaves all three tables null.
        if ( holder.cachedPosition == 0 && holder.rowStyle != null ) {
            definition = holder.rowStyle.getTable("definition");
            callbacks = holder.rowStyle.getTable("callbacks");
            config = holder.rowStyle.getTable("config");
        } else if ( holder.cachedPosition == 2 && holder.rowState != null ) {
            definition = holder.rowState.getTable("definition");
            callbacks = holder.rowState.getTable("callbacks");
            config = holder.rowState.getTable("config");
        }

        holder.widgetHolder.setAnimation(definition, config, callbacks, false);
        holder.widgetHolder.applyAnimationButDontStart();

        holder.itemView.setAlpha(1);

        WidgetAnimator animation = holder.widgetHolder.getAnimationObject();
        if ( animation != null ) {
            ValueAnimator da = (ValueAnimator) animation.getAnimationResult();
            da.addListener(listener);

            tag = AnimationBuilder.build(new WidgetAnimator[]{animation});
            // Any cachedPosition other than 2 is reported as 0.
            if ( holder.cachedPosition == 2 ) {
                animator.notifyRowAnimation(holder, 2);
            } else {
                animator.notifyRowAnimation(holder, 0);
            }
        } else {
            animator.finishAnimation(this);
        }
    }

    @Override
    final void cancel() {
        // Only ObjectAnimator and AnimatorSet tags are cancelled. A null tag, left when start
        // found no animation, does nothing.
        if ( tag instanceof ObjectAnimator ) {
            ((ObjectAnimator) tag).cancel();
        } else if ( tag instanceof AnimatorSet ) {
            ((AnimatorSet) tag).cancel();
        }
    }

}
