/*
 * Holds a LuaTable that is set after construction and returns its list elements as LuaTables;
 * neither constructor stores the ResultTableSource it is given.
 */
package com.solvavo.api.db;

import com.solvavo.js.api.JSTable;
import com.solvavo.vm.LuaTable;

public final class LuaTableList extends JSTable {
    private LuaTable table = null;

    private LuaTableList(final ResultTableSource jstable) {
    }

    // Package-access constructor; the byte argument is ignored.
    LuaTableList(final ResultTableSource jstable, final byte marker) {
        this(jstable);
    }

    public final void setTable(final LuaTable table) {
        this.table = table;
    }

    /**
     * Call setTable first, since the table field starts as null.
     */
    public final LuaTable getTableAt(final int i) {
        return (LuaTable) table.list.elementAt(i);
    }
}
