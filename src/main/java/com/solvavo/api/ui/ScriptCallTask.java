/*
 * Runs the script in the evaluator's web view with a ScriptCallCallback that delivers the result;
 * if the web view is null, nothing runs and nothing is delivered.
 */
package com.solvavo.api.ui;

final class ScriptCallTask implements Runnable {
  final ScriptEvaluator evaluator;
  private String script;
    
  ScriptCallTask(ScriptEvaluator evaluator, String script) {
    this.evaluator = evaluator;
    this.script = script;
  }
  
  @Override
  public final void run() {
    if (evaluator.owner.webView != null) {
      evaluator.owner.webView.evaluateJavascript(this.script, new ScriptCallCallback(this));
    }
  }
}
