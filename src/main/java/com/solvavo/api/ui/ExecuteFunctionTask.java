/*
 * Runs a named function inside the shared dynamic view by loading a javascript: URL, and passes
 * the table converted to a string as the second argument.
 */
package com.solvavo.api.ui;

import com.solvavo.android.LuaTableConverter;
import com.solvavo.vm.LuaTable;

final class ExecuteFunctionTask implements Runnable {

    private LuaTable table;
    private String name;

    ExecuteFunctionTask(LuaTable table, String name) {
        this.table = table;
        this.name = name;
    }

    @Override
    public final void run() {
        // With no table, the function receives an empty string.
        String param1 = "";
        if (this.table != null) {
            param1 = LuaTableConverter.convert(this.table, 0);
        }
        FormManager.dynamicView.loadUrl("javascript: try { konyhybrid.executefunctionintccontext('" + this.name + "','" + param1 + "') } catch(e){}");
    }
}
