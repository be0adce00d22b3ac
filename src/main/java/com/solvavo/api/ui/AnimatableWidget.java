package com.solvavo.api.ui;

import android.view.View;

/**
 * A widget whose view takes part in the split animation of a form: the view to capture, and the
 * start and end of its animating state.
 */
public interface AnimatableWidget {
    /**
     * The view whose drawing is captured for the split animation.
     */
    View getAnimatedView();

    void startAnimation();

    void endAnimation();
}
