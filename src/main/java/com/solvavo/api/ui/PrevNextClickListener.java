/*
 * On a click, looks up the widget's onClick attribute and, unless it is Lua nil, sends it to the
 * main handler as a message whose bundle holds the widget under key0. The callback is therefore
 * handled by that handler instead of inside the click listener.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class PrevNextClickListener implements View.OnClickListener {
    
    private PrevNextWidget widget;
    
    PrevNextClickListener(PrevNextWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View v) {
        Object clickCallBack = this.widget.getTable(PrevNextWidget.ATTR_ON_CLICK);
        if (clickCallBack != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = clickCallBack;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key" + 0, this.widget);
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
