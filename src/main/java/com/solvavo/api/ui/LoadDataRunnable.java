/*
 * Stores a web view and the arguments for loading content into it, and does the load only when run
 * executes.
 */
package com.solvavo.api.ui;

final class LoadDataRunnable implements Runnable {
    
    private KonyCordovaWeb webView;
    private String baseUrl;
    private String data;
    private String mimeType;
    private String encoding;
    
    LoadDataRunnable(final KonyCordovaWeb webView, final String baseUrl, final String data, final String mimeType, final String encoding) {
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    @Override
    public void run() {
        // A non-null base URL selects loadDataWithBaseURL, with null as its last argument;
        // otherwise plain loadData is called and no base URL applies.
        if (baseUrl != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
        }
        else {
            webView.loadData(data, mimeType, encoding);
        }
    }
}
