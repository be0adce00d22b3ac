/*
 * Clears the owning browser's web history when run, and does nothing if its web view is null.
 */
package com.solvavo.api.ui;

final class HistoryClearTask implements Runnable {
  private BrowserWidget owner;
  
  HistoryClearTask(BrowserWidget owner) {
    this.owner = owner;
  }
  
  @Override
  public final void run() {
    if (owner.webView != null) {
      owner.webView.clearHistory();
    }
  }
}
