package com.solvavo.api.ui;

/**
 * Task called after animation ends to restore the widget
 * Posted to the View from onAnimationEnd
 */
final class AnimationEndRestoreTask implements Runnable {
    /**
     * Deferred restore; the state check skips widgets whose view was dropped before the task ran.
     */
    private WidgetAnimationListener owner;

    AnimationEndRestoreTask(WidgetAnimationListener o) {
        owner = o;
    }

    public final void run() {
        if (owner.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            owner.widget.restoreAfterAnimation();
        }
    }
}
