/*
 * Runs the script through the web view's runScript with a SyncScriptCallCallback for the result;
 * with no web view nothing runs and pendingArg stays set.
 */
package com.solvavo.api.ui;

final class SyncScriptCallTask implements Runnable {
  private String script;
  final SyncScriptEvaluator evaluator;
  
  SyncScriptCallTask(SyncScriptEvaluator evaluator, String script) {
    this.evaluator = evaluator;
    this.script = script;
  }
  
  @Override
  public final void run() { 
    if  (evaluator.owner.webView != null) {
      evaluator.owner.webView.runScript(this.script, new SyncScriptCallCallback(this));
    }
  }
}
