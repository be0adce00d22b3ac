/*
 * Turns a column click into a message on the main handler: it looks up the column's event through
 * access$1300 and, unless that is nil or null, posts it with what 1 and the owning grid under the
 * bundle key key0.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class EventMessageSender implements ColumnActionListener {
  private DataGridWidget owner;
  
  EventMessageSender(DataGridWidget owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onColumnClick(String column) {
    Object event = DataGridWidget.access$1300(this.owner, column);
    if (event != LuaNil.nil && event != null) {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = event;
      Bundle bundle = new Bundle(1);
      bundle.putSerializable("key" + new Integer(0), this.owner);
      msg.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getHandler().sendMessage(msg);
    }
  }
}
