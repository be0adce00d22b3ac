/*
 * Chains animations backwards through an index-keyed SparseArray. When this listener's animation
 * ends, it asks the owner to start the set at the previous index with the same flag. It then posts
 * a PostAnimationRunnable for that index with the flag inverted. When the animation at the array's
 * last index starts, it posts a StateRefreshTask and calls finishAnimations.
 */
package app.animation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

final class ChildAnimationListener implements Animation.AnimationListener {
    final SegmentAnimator owner;
    private int index;
    final SparseArray array;
    final View view;
    final boolean flag;

    ChildAnimationListener(SegmentAnimator owner, int index, SparseArray array, View view, boolean flag) {
        this.owner = owner;
        this.index = index;
        this.array = array;
        this.view = view;
        this.flag = flag;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int previousIndex = this.index - 1;
        this.owner.startAnimationSet(this.view, this.array, previousIndex, this.flag);
        this.view.post(new PostAnimationRunnable(this, previousIndex, !this.flag));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if(this.index == this.array.size() - 1) {
            this.owner.widget.getWidget().post(new StateRefreshTask(this));
            this.owner.finishAnimations();
        }
    }
}
