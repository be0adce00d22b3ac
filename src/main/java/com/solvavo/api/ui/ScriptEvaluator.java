/*
 * Blocks the caller until a script run on the UI thread reports back: evaluate posts a
 * BlockingRunnable and awaits it, and the callback fills result before signalling. Locking owner
 * serializes evaluations on the same browser.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScriptEvaluator {
  final BrowserWidget owner;
  public Object pendingArg;
  public String result;
  public BlockingRunnable task;
    
  ScriptEvaluator(BrowserWidget owner) {
    this.owner = owner;
  }
    

  public final String evaluate(String code) {
    synchronized (owner) {
      task = new BlockingRunnable(new ScriptEvalTask(this, code), false);
      KonyMain.postOnUiThread((Runnable) task);
      task.await();
    }
    return result;
  }
}
