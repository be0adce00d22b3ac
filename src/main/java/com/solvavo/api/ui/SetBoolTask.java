/*
 * Selects or deselects all rows of the owning grid based on args[1], which must be a Boolean.
 */
package com.solvavo.api.ui;

final class SetBoolTask implements Runnable {
  private DataGridWidget owner;
  private Object[] args;
  
  SetBoolTask(DataGridWidget owner, Object[] args) {
    this.owner = owner;
    this.args = args;
  }
  
  @Override
  public final void run() {
    owner.gridView.selectAllRows(((Boolean) args[1]).booleanValue());    
  }
}
