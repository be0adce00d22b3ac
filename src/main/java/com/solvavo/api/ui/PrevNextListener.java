/*
 * Forwards strip navigation to the widget's navigation callback by sending a message to the main
 * handler. The bundle carries the widget as key0 and the direction as the string prev or next
 * under key1, and nothing is sent when the callback is Lua nil.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class PrevNextListener implements StripEventListener {
    
    private PrevNextWidget widget;
    
    PrevNextListener(PrevNextWidget widget) {
        this.widget = widget;
    }
    
    @Override
    public final void onNavigate(boolean prev) {
        if (this.widget.navigationCallback != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = this.widget.navigationCallback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key" + 0, this.widget);
            bundle.putString("key" + 1, prev ? "prev" : "next");
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }   
}
