/*
 * Callback that receives a Lua table when one is removed.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

public interface TableRemoveListener {
    void onTableRemoved(LuaTable obj);
}
