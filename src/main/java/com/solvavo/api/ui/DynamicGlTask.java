/*
 * Runnable that tells the shared dynamic view to load its page.
 */
package com.solvavo.api.ui;

final class DynamicGlTask implements Runnable {

    @Override
    public final void run() {
        FormManager.dynamicView.loadPage();
    }

}
