/*
 * Resets the rows of the owning grid's view when run; the view must be non-null.
 */
package com.solvavo.api.ui;

final class RefreshTask implements Runnable {
  private DataGridWidget owner;
  
   RefreshTask(DataGridWidget owner) {
    this.owner = owner;
  }
  
  @Override
  public final void run() {
    owner.gridView.resetRows();    
  }
}
