/*
 * Wraps a web view requestLayout call as a Runnable so it can be queued.
 */
package com.solvavo.api.ui;

final class WebRequestLayoutRunnable
  implements Runnable
{
  private KonyWeb webView;
  
  WebRequestLayoutRunnable(KonyWeb web)
  {
    this.webView = web;
  }
  
  @Override
  public final void run()
  {
    webView.requestLayout();
  }
}
