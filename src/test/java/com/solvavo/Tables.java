package com.solvavo;

import com.solvavo.vm.LuaTable;

/** Script tables for tests, as a script would write them. */
public final class Tables {
    private Tables() {
    }

    /** {k1 = v1, k2 = v2, ...} */
    public static LuaTable table(Object... keyValues) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < keyValues.length; i += 2) {
            t.setTable(keyValues[i], keyValues[i + 1]);
        }
        return t;
    }

    /** {v1, v2, ...} */
    public static LuaTable list(Object... values) {
        LuaTable t = new LuaTable();
        for (Object v : values) {
            t.add(v);
        }
        return t;
    }
}
