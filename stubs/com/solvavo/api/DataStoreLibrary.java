// Stand-in for the engine's offline data store (kony.ds): each named store (OFFLINE_DB_CORE,
// OFFLINE_DB_MOD, ...) is a table kept in memory; save merges a table's keys into it, read answers
// the values of the listed keys (all of them when none is listed), delete removes the listed keys.
package com.solvavo.api;

import android.content.Context;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public final class DataStoreLibrary implements Library {
    private static String[] methodNames = {"save", "read", "delete"};
    private final Hashtable<String, LuaTable> stores = new Hashtable<String, LuaTable>();

    public DataStoreLibrary(Context context) {
    }

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        if (args == null || args.length < 1 || !(args[0] instanceof String)) {
            return new Object[]{Boolean.FALSE};
        }
        LuaTable store = stores.get(args[0]);
        if (store == null) {
            store = new LuaTable();
            stores.put((String) args[0], store);
        }
        LuaTable keys = args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : new LuaTable();
        switch (methodId) {
            case 0:
                store.map.putAll(keys.map);
                return new Object[]{Boolean.TRUE};
            case 1:
                if (keys.size() == 0) {
                    LuaTable all = new LuaTable();
                    all.map.putAll(store.map);
                    return new Object[]{all};
                }
                LuaTable values = new LuaTable();
                for (Object key : keys.list) {
                    values.setTable(key, store.getTable(key));
                }
                return new Object[]{values};
            case 2:
                for (Object key : keys.list) {
                    store.map.remove(key);
                }
                return new Object[]{Boolean.TRUE};
        }
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ds";
    }
}
