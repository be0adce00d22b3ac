/*
 * Runs the script through runScript with a callback that stores the result and signals; with no
 * web view it signals straight away, so evaluateSync returns without a new result.
 */
package com.solvavo.api.ui;

final class SyncScriptEvalTask implements Runnable {
  private String script;
  final SyncScriptEvaluator evaluator;
  
  SyncScriptEvalTask(SyncScriptEvaluator evaluator, String script) {
    this.evaluator = evaluator;
    this.script = script;
  }
  
  @Override
  public final void run() {
    if (evaluator.owner.webView != null) {
      evaluator.owner.webView.runScript(this.script, new SyncScriptResultCallback(this));
    } else {
      evaluator.task.signal();
    }
  }
}
