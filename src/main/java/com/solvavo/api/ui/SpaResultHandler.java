/*
 * On a successful render, detaches itself from the manager's view. In load mode 2 it only marks
 * the dynamic view ready; otherwise it marks the SPA view ready, makes the SPA form current and
 * wakes threads waiting on the SPA view.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class SpaResultHandler implements LayoutListener {

    private FormManager manager;

    SpaResultHandler(FormManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onRenderResult(boolean renderSuccess, LuaTable reason) {
        if (renderSuccess) {
            manager.getWebView().setRenderListener(null);
            if (manager.loadMode == 2) {
                FormManager.dynamicReady = true;
            } else {
                FormManager.setSpaReady(true);
                FormManager.setCurrentForm(FormManager.spaFormId);
                synchronized(FormManager.spaView) {
                    FormManager.spaView.notifyAll();
                }
            }
        }
    }
}
