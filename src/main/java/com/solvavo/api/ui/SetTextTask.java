/*
 * Sets the text of the grid cell at index and key from args[3], converted with toString; a nil
 * value writes an empty string instead.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;

final class SetTextTask implements Runnable {
  private Object[] args;
  private int index;
  private String key;
  private DataGridWidget owner;
  
  SetTextTask(DataGridWidget owner, Object[] args, int index, String key) {
    this.owner = owner;
    this.args = args;
    this.index = index;
    this.key = key;
  }
  
  @Override
  public final void run() {
    if (args[3] != LuaNil.nil) {
      owner.gridView.setCellText(index, key, args[3].toString());
      return;
    }
    owner.gridView.setCellText(index, key, "");
  }
}
