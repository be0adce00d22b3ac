/*
 * Receives a script result from the web view, cast to String, and passes it with the evaluator's
 * pendingArg to BrowserWidget.deliverScriptResult.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class ScriptCallCallback implements ValueCallback {
  private ScriptCallTask task;
  
  ScriptCallCallback(ScriptCallTask task) {
    this.task = task;
  }
  
    @Override
    public final void onReceiveValue(Object value) {
    BrowserWidget.deliverScriptResult(this.task.evaluator.owner, (String) value, null, this.task.evaluator.pendingArg);
  }
}
