/*
 * Removes the row at the stored index from the owning grid's view when run.
 */
package com.solvavo.api.ui;

final class IndexTask implements Runnable {
 private DataGridWidget owner;
 private int index;
 
 IndexTask(DataGridWidget owner, int index) {
   this.owner = owner;
   this.index = index;
 }
 
 @Override
 public final void run() {
   owner.gridView.removeRow(index);
 }
}
