/*
 * Runnable that asks the shared dynamic view to load its page.
 */
package com.solvavo.api.ui;

final class DynamicFormGlTask implements Runnable {

    
    DynamicFormGlTask(String formId) {
        
    }
    
    @Override
    public final void run() {
        FormManager.dynamicView.loadPage();
    }
}
