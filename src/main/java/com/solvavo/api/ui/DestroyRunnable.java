/*
 * Packages a destroy call on one web view as a Runnable, performed only when run executes.
 */
package com.solvavo.api.ui;

final class DestroyRunnable implements Runnable {
    
    private KonyCordovaWeb webView;
    
    DestroyRunnable(final KonyCordovaWeb webView) {
        this.webView = webView;
    }
    
    @Override
    public void run() {
        webView.destroy();
    }
}
