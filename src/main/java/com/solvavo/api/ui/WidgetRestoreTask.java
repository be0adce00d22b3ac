/*
 * Runs the owner's onRestore for a removed widget, checking the restore state again at run time
 * because it may change between posting and running.
 */
package com.solvavo.api.ui;

final class WidgetRestoreTask implements Runnable {
  private GestureContainerWidget owner;
  private Object target;
  private Object extra;
  
  WidgetRestoreTask(GestureContainerWidget owner, Object target, Object extra) {
    this.owner = owner;
    this.target = target;
    this.extra = extra;
  }
  
  @Override
  public final void run() {
    if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) 
      owner.onRestore(target, extra);
  }
}
