/*
 * Posts the browser's progressEvent to the main handler on each progress update unless it is nil.
 * The bundle holds the int value under key0 and sets hideProgress to true on every message.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class ProgressValueSender implements OnProgressListener {
  private BrowserWidget owner;
    
  ProgressValueSender(BrowserWidget owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onProgress(int value) {
    if (owner.progressEvent != LuaNil.nil) {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = owner.progressEvent;
      Bundle bundle = new Bundle(1);
      bundle.putSerializable("key" + new Integer(0), value);
      bundle.putSerializable("hideProgress", true);
      msg.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getHandler().sendMessage(msg);
    }
  }
}
