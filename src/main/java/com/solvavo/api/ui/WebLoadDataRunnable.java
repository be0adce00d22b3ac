/*
 * Wraps a web view data load as a Runnable. With a base URL it uses loadDataWithBaseURL without a
 * history URL; with a null base URL it falls back to loadData.
 */
package com.solvavo.api.ui;

final class WebLoadDataRunnable implements Runnable
{
  private String baseUrl;
  private String data;
  private String encoding;
  private String mimeType;
  private KonyWeb webView;
  
  WebLoadDataRunnable(KonyWeb webView, String baseUrl, String data, String mimeType, String encoding)
  {
    this.webView = webView;
    this.baseUrl = baseUrl;
    this.data = data;
    this.mimeType = mimeType;
    this.encoding = encoding;
  }
  
  @Override
  public final void run()
  {
    if (baseUrl != null) {
      webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
    } else {
      webView.loadData(data, mimeType, encoding);
    }
  }
}
