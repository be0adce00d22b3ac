/*
 * Forwards strip navigation to the panel's navigation callback, read once into a local, by sending
 * a message to the main handler. The bundle carries the panel as key0 and the direction as the
 * string prev or next under key1, and a Lua nil callback sends nothing.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class PrevNextPanelListener implements StripEventListener {
    
    private PrevNextPanel panel;
    
    PrevNextPanelListener(PrevNextPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void onNavigate(boolean prev) {
        Object onNavigate = this.panel.navigationCallback;
        if (onNavigate != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = onNavigate;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key" + 0, this.panel);
            bundle.putString("key" + 1, prev ? "prev" : "next");
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }

}
