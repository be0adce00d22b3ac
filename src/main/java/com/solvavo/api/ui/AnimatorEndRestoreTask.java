/*
 * Posted after an animator ends; it restores the listener's widget only if the widget is still in
 * the restored state when the task runs.
 */
package com.solvavo.api.ui;

final class AnimatorEndRestoreTask implements Runnable {
    private WidgetAnimatorListener mAnim;

    AnimatorEndRestoreTask(WidgetAnimatorListener anim) {
        mAnim = anim;
    }

    public final void run() {
        if (mAnim.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            mAnim.widget.restoreAfterAnimation();
        }
    }
}
