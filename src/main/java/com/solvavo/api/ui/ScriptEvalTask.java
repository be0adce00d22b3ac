/*
 * Runs the script in the web view, whose callback stores the result and signals; with no web view
 * it signals at once so evaluate is released, leaving result unchanged.
 */
package com.solvavo.api.ui;

final class ScriptEvalTask implements Runnable {
  final ScriptEvaluator evaluator;
  private String script;
  
  ScriptEvalTask(ScriptEvaluator evaluator, String script) {
    this.evaluator = evaluator;
    this.script = script;
  }
  
  @Override
  public final void run() {
    if (evaluator.owner.webView != null) {
      evaluator.owner.webView.evaluateJavascript(this.script, new ScriptResultCallback(this));
      return;
    }
    evaluator.task.signal();
  }
}
