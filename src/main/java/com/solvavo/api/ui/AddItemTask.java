/*
 * Builds a new cell group from the owning grid's view and template, fills it from a Lua table
 * through access$1800, and inserts it as a row at the stored index when run.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.Objects;

final class AddItemTask implements Runnable {
  private DataGridWidget owner;
  private LuaTable table;
  private int index;
  
  AddItemTask(DataGridWidget owner, LuaTable table, int index) {
    this.owner = owner;
    this.table = table;
    this.index = index;
  }
  
  @Override
  public final void run() {
    CellGroup cg = new CellGroup(Objects.requireNonNull(owner.gridView), owner.gridTemplate);
    DataGridWidget.access$1800(this.owner, this.table, cg);
    this.owner.gridView.insertRow(cg, this.index);
  }
}
