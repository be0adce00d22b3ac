/*
 * Callback that receives a Lua table when one is added.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

public interface TableAddListener {
    void onTableAdded(LuaTable obj);
}
