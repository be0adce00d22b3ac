/*
 * On a successful render, detaches from the shared SPA view, marks it ready and wakes its waiters.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class SpaCloseHandler implements LayoutListener {

    SpaCloseHandler() {

    }

    @Override
    public final void onRenderResult(boolean renderSuccess, LuaTable reason) {
        if (renderSuccess) {
            FormManager.spaView.setRenderListener(null);
            FormManager.setSpaReady(true);
            // notifyAll needs the view's monitor, or it throws IllegalMonitorStateException.
            synchronized(FormManager.spaView) {
                FormManager.spaView.notifyAll();
            }
        }
    }
}
