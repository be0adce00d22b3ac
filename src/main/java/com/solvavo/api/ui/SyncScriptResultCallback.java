/*
 * Stores the script's result on the evaluator and signals its blocking task, ending evaluateSync's
 * wait.
 */
package com.solvavo.api.ui;

final class SyncScriptResultCallback implements ScriptCallback {
  private SyncScriptEvalTask task;
  
  SyncScriptResultCallback(SyncScriptEvalTask task) {
    this.task = task;
  }
  
  @Override
  public final void onResult(String value) {
    task.evaluator.result = value;
    task.evaluator.task.signal();
  }
}
