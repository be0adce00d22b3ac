/*
 * Wraps loading an HTML string as UTF-8 text/html as a Runnable, and skips the load once the web
 * view's cleanedUp flag is set.
 */
package com.solvavo.api.ui;

final class WebLoadHtmlRunnable
  implements Runnable
{
  private String html;
  private KonyWeb webView;
  
  WebLoadHtmlRunnable(KonyWeb web, String htmlString)
  {
    webView = web;
    html = htmlString;
  }
  
  @Override
  public final void run()
  {
    if (!webView.cleanedUp) {
      webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
  }
}
