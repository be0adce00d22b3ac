/*
 * Bridges property animator events to optional script callbacks under the animation-callbacks
 * entry of a callback table, posting each one as a handler message with the widget under key0
 * while the widget is restored. On end, it posts a restore task to the widget's view before
 * calling the optional Java end listener. Cancel and repeat events are ignored.
 */
package com.solvavo.api.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.animation.AnimationEndListener;

// Animator listener that invokes the Lua animation start and end callbacks
final class WidgetAnimatorListener implements Animator.AnimatorListener {

    private LuaTable callbackTable;
    
    private AnimationEndListener listener;

    /**
     * Read by the posted restore task, which checks the widget's state again when it runs.
     */
    final LuaWidget widget;

    WidgetAnimatorListener(LuaWidget widget, AnimationEndListener listener, LuaTable callbackTable) {
        this.widget = widget;
        this.listener = listener;
        this.callbackTable = callbackTable;
    }

    /**
     * Cancel is ignored here; Animator calls onAnimationEnd after a cancel, so end handling still
     * happens.
     */
    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        Object obj = callbackTable.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        // A nil callbacks entry yields no callback; otherwise the entry is cast to a table and its
        // ended key is read.
        Object callback = obj == LuaNil.nil ? null : ((LuaTable) obj).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
        if (callback != null && callback != LuaNil.nil) {
            if (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                Message osAsyncMsg = Message.obtain();
                osAsyncMsg.what = 1;
                osAsyncMsg.obj = callback;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", widget);
                osAsyncMsg.setData(data);
                KonyMain.getCallbackHandler().sendMessage(osAsyncMsg);
            }
        }
        // Restores the widget once the animation has ended
        widget.getWidget().post(new AnimatorEndRestoreTask(this));
        // Called after the restore task is queued; the task itself runs later from the view's
        // message queue.
        if (listener != null) {
            this.listener.onAnimationEnd();
        }
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        Object obj = callbackTable.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        Object callback = obj == LuaNil.nil ? null : ((LuaTable) obj).getTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED);
        if (callback != null && callback != LuaNil.nil) {
            if (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                Message osAsyncMsg = Message.obtain();
                osAsyncMsg.what = 1;
                osAsyncMsg.obj = callback;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", widget);
                osAsyncMsg.setData(data);
                KonyMain.getCallbackHandler().sendMessage(osAsyncMsg);
            }
        }
    }
}
