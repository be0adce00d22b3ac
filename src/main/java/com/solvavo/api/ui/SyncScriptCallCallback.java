/*
 * Delivers a script result with the evaluator's pendingArg only while pendingArg is set, then
 * clears it, so this callback delivers that argument at most once.
 */
package com.solvavo.api.ui;

final class SyncScriptCallCallback implements ScriptCallback {
  private SyncScriptCallTask task;
  
  SyncScriptCallCallback(SyncScriptCallTask task) {
    this.task = task;
  }
  
  @Override
  public final void onResult(String value) {
    if (this.task.evaluator.pendingArg != null) {
      BrowserWidget.deliverScriptResult(this.task.evaluator.owner, value, null, this.task.evaluator.pendingArg);
    }
    this.task.evaluator.pendingArg = null;
  }
}
