/*
 * Provides the global alert and importScripts functions. Alerts are built into a table and
 * forwarded to a UI library delegate shared by all instances, while script imports are passed to
 * the JavaScript VM's require.kam function.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetContext;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public final class GlobalFunctionsLibrary implements Library {
    private static Library library = null;
    private static String[] methodNames = {"alert", "importScripts"};

    public GlobalFunctionsLibrary() {
        if (library == null) {
            library = new com.solvavo.api.UiLibraryFactory();
        }
    }

    @Override
    public final Object[] execute(int i, Object[] objArr) {
        Object[] objArr2;
        switch (i) {
            case 0:
                // The message is empty when there is no first argument or it is null, the widget's
                // properties info for a LuaWidget, and toString otherwise.
                String obj = (objArr.length <= 0 || objArr[0] == null) ? "" : objArr[0] instanceof LuaWidget ? ((LuaWidget) objArr[0]).getPropertiesInfo() : objArr[0].toString();
                LuaTable luaTable = new LuaTable();
                luaTable.setTable("message", obj);
                luaTable.setTable(WidgetContext.ALERT_TYPE, new Double(0.0d));
                // The alert is forwarded as delegate method 0 (Alert) with the table and nil as the
                // second argument.
                objArr2 = library.execute(0, new Object[]{luaTable, LuaNil.nil});
                break;
            case 1:
                if (objArr.length > 0 && (objArr[0] instanceof String)) {
                    String str = (String) objArr[0];
                    // Splits on the literal "./", so "./lib/a.js" gives ["", "lib/a.js"] and the
                    // name becomes "lib/a.js"; only the second piece is kept.
                    String[] split = str.split("\\./");
                    if (split.length > 1) {
                        str = split[1];
                    }
                    KonyJavaScriptVM.callFunction("require.kam", new String[]{str}, new ScriptLoadListener(this));
                }
            default:
                objArr2 = null;
                break;
        }
        return objArr2;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "";
    }
}
