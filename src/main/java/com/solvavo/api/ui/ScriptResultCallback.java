/*
 * Stores the web view's result string on the evaluator, then signals its blocking task, releasing
 * the waiting evaluate call.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class ScriptResultCallback implements ValueCallback {
  private ScriptEvalTask task;
    
  ScriptResultCallback(ScriptEvalTask task) {
    this.task = task;
  }
  
  @Override
  public final void onReceiveValue(Object arg) {
    task.evaluator.result = (String) arg;
    task.evaluator.task.signal();
  }
}
