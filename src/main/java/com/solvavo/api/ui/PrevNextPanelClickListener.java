/*
 * On a click, looks up the panel's onClick attribute and, unless it is Lua nil, sends it to the
 * main handler as a message whose bundle holds the panel under key0. The callback is therefore
 * handled by that handler rather than inline in the listener.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class PrevNextPanelClickListener implements View.OnClickListener {
    
    private PrevNextPanel panel;
    
    PrevNextPanelClickListener(PrevNextPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        Object clickCallBack = this.panel.getTable(PrevNextPanel.ATTR_ON_CLICK);
        if (clickCallBack != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = clickCallBack;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key" + 0, this.panel);
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
