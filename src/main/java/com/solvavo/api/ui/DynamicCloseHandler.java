/*
 * On a successful render only, marks the shared dynamic view ready and removes itself as that
 * view's render listener.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class DynamicCloseHandler implements LayoutListener {

    @Override
    public final void onRenderResult(boolean renderSuccess, LuaTable reason) {
        if (renderSuccess) {
            FormManager.dynamicReady = true;
            FormManager.dynamicView.setRenderListener(null);
        }
    }
}
