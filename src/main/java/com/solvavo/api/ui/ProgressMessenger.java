/*
 * Posts the browser's toggle-on or toggle-off event to the main handler when the toggle changes,
 * skipping nil. The bundle carries the owning browser under key0 and hideProgress as the inverse
 * of showProgress, so a browser that shows progress sends false.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class ProgressMessenger implements OnToggleListener {
  private BrowserWidget owner;
  
  ProgressMessenger(BrowserWidget owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onToggle(boolean on) {
    Object event = LuaNil.nil;
    if (on) {
      event = owner.getTable(BrowserWidget.TOGGLE_ON_EVENT);
    } else {
      event = owner.getTable(BrowserWidget.TOGGLE_OFF_EVENT);
    }
      
    if (event != LuaNil.nil) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = event;
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("key" + new Integer(0), owner);
        bundle.putSerializable("hideProgress", !owner.showProgress);
        msg.setData(bundle);
        KonyMain.getActContext();
        KonyMain.getHandler().sendMessage(msg);
    }
  }
}
