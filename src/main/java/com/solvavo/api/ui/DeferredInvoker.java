/*
 * Wraps the image view's notifyListener call in a Runnable so it can be scheduled.
 */
package com.solvavo.api.ui;

final class DeferredInvoker implements Runnable {
  private KonyImageView target;
  DeferredInvoker(final KonyImageView paramTarget) {
    this.target = paramTarget;
  }

  @Override
  public final void run() {
    this.target.notifyListener();
  }
}
