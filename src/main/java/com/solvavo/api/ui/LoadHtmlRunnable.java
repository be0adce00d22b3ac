package com.solvavo.api.ui;

/**
 * Runnable to load html, unless the web view has been cleaned up.
 *
 */
final class LoadHtmlRunnable implements Runnable {
    
    private KonyCordovaWeb webView;
    private String html;
    
    LoadHtmlRunnable(final KonyCordovaWeb webView, final String html) {
        this.webView = webView;
        this.html = html;
    }
    
    @Override
    public void run() {
        // Skips loading when the web view was cleaned up before this runnable ran.
        if (!webView.cleanedUp) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
