/*
 * Calls the owning grid's setItemAt with the stored table and index when run, leaving the update
 * to whichever thread executes the task.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class TableItemTask implements Runnable {
  private DataGridWidget owner;
  private LuaTable table;
  private int index;
 
  TableItemTask(DataGridWidget owner, LuaTable table, int index) {
    this.owner = owner;
    this.table = table;
    this.index = index;
  }
 
  @Override
  public final void run() {
    this.owner.setItemAt(table, index);
  } 
}
