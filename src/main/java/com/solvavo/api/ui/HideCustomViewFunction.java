/*
 * Function adapter whose execute calls the chrome client's onHideCustomView and returns null.
 * CustomWebChromeClient uses it as the overlay-dismiss action.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.Function;

final class HideCustomViewFunction extends Function {
    private CustomWebChromeClient chromeClient;

    HideCustomViewFunction(CustomWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public final synchronized Object[] execute(Object[] objects) throws Exception {
        this.chromeClient.onHideCustomView();
        return null;
    }
}
