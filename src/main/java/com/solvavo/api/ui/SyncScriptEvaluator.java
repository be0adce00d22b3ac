/*
 * Runs a script on the UI thread for evaluateSync, waits with a timeout of 3500 while holding
 * owner's lock, then returns result as it stands, so a callback arriving late leaves the previous
 * value. run delivers a null result for any pendingArg and clears it.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class SyncScriptEvaluator implements Runnable {
  public String result;
  public Object pendingArg;
  public BlockingRunnable task;
  final BrowserWidget owner;
    
  SyncScriptEvaluator(BrowserWidget owner) {
    this.owner = owner;
  }
    
  @Override
  public final void run() {
    if (this.pendingArg != null) {
      BrowserWidget.deliverScriptResult(this.owner, null, null, this.pendingArg);
    }
    this.pendingArg = null;
  }
    
  public final String evaluateSync(String code) {
	  synchronized (owner) {
	      task = new BlockingRunnable(new SyncScriptEvalTask(this, code), false);
	      KonyMain.postOnUiThread((Runnable) task);
	      task.awaitWithTimeout(3500);
	  }
	  return result;
  }
}
