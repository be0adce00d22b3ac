/*
 * Bridges view animation events to optional script callbacks found under the animation-callbacks
 * entry of a callback table. Start and end callbacks are posted as messages to the shared callback
 * handler, with the widget under key0, and only while the widget is in the restored state. On end,
 * the optional Java end listener is called first, and then a restore task is posted to the
 * widget's view.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.animation.Animation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.animation.AnimationEndListener;

// Animation listener that invokes the Lua animation start and end callbacks
final class WidgetAnimationListener implements Animation.AnimationListener {
    private AnimationEndListener listener;
    
    private LuaTable callbackTable;
    
    /**
     * Package-visible so that the posted restore task can read the widget's state when it runs.
     */
    final LuaWidget widget;

    WidgetAnimationListener(LuaWidget widget, AnimationEndListener listener, LuaTable callbackTable) {
        this.widget = widget;
        this.listener = listener;
        this.callbackTable = callbackTable;
    }

    public final void onAnimationEnd(Animation animation) {
        Object obj = callbackTable.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        // A nil callbacks entry means there is no callback; otherwise the entry is cast to a table
        // and its ended key is read.
        Object callback = obj == LuaNil.nil ? null : ((LuaTable) obj).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
        if (callback != null && callback != LuaNil.nil) {
            // Events arriving outside the restored state send no message.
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
        // Runs synchronously, before the restore task is queued.
        if (listener != null) {
            this.listener.onAnimationEnd();
        }
        // Restores the widget once the animation has ended
        widget.getWidget().post(new AnimationEndRestoreTask(this));
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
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
