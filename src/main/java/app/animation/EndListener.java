package app.animation;

import android.animation.Animator;
import android.util.SparseArray;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/**
 * Reports a keyframe animation's start, each finished iteration and its end to the script
 * callbacks; at the end the fill mode decides the widget's final state.
 */
final class EndListener implements Animator.AnimatorListener {
    final FlexPropertyAnimator owner;
    private final SparseArray propertyMap;

    EndListener(FlexPropertyAnimator owner, SparseArray propertyMap) {
        this.owner = owner;
        this.propertyMap = propertyMap;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // A delayed animation reports its start from FlexPropertyAnimator.notifyStart instead.
        if (this.owner.startFrame == 0 && this.owner.startValue instanceof Function) {
            this.owner.postWidgetMessage(this.owner.startValue, 0);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        if (this.owner.currentValue instanceof Function) {
            this.owner.postWidgetMessage(this.owner.currentValue, 0);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.owner.cancelled) {
            return;
        }
        this.owner.applyInitialState(this.propertyMap);
        this.owner.widget.setWidgetParams();
        if (this.owner.endValue instanceof Function) {
            this.owner.postWidgetMessage(this.owner.endValue, 0);
        }
        KonyMain.getUiHandler().post(new AnimationEndRunnable(this));
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }
}
