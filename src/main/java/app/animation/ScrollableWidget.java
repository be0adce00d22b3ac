package app.animation;

import android.animation.ValueAnimator;

/**
 * Lays the animated widget out once per frame, after the evaluators have set its values.
 */
final class ScrollableWidget implements ValueAnimator.AnimatorUpdateListener {
    private final FlexPropertyAnimator owner;

    ScrollableWidget(FlexPropertyAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Runs on every animator frame, so the layout params are rebuilt from the values evaluated
        // for that frame.
        this.owner.widget.setWidgetParams();
    }
}
