/*
 * Wraps the web view's destroy call as a Runnable so it can be queued.
 */
package com.solvavo.api.ui;

final class WebDestroyRunnable
  implements Runnable
{
  private KonyWeb webView;
  
  WebDestroyRunnable(KonyWeb web)
  {
    webView = web;
  }
  
  @Override
  public final void run()
  {
    webView.destroy();
  }
}
