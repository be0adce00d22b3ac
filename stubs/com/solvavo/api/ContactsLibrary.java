// Stand-in for the engine's contacts library (kony.contact) over the device address book: the book
// is kept in memory; add stores a record, delete removes an equal one, find answers the records
// whose fields match every field of the filter.
package com.solvavo.api;

import android.content.Context;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class ContactsLibrary implements Library {
    private static String[] methodNames = {"add", "delete", "find"};
    private final Vector<LuaTable> book = new Vector<LuaTable>();

    /**
     * The context is ignored, so this stub's book starts empty for each instance and never holds
     * the device's contacts, whereas the engine's library works on the device address book.
     */
    public ContactsLibrary(Context context) {
    }

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        LuaTable record = args != null && args.length > 0 && args[0] instanceof LuaTable ? (LuaTable) args[0] : null;
        switch (methodId) {
            case 0:
                if (record != null) {
                    book.add(record);
                }
                return new Object[]{Boolean.valueOf(record != null)};
            case 1:
                for (Iterator<LuaTable> it = book.iterator(); it.hasNext(); ) {
                    if (it.next().map.equals(record == null ? null : record.map)) {
                        it.remove();
                        return new Object[]{Boolean.TRUE};
                    }
                }
                return new Object[]{Boolean.FALSE};
            case 2:
                LuaTable found = new LuaTable();
                for (LuaTable contact : book) {
                    boolean match = true;
                    if (record != null) {
                        for (Object entry : record.map.entrySet()) {
                            Map.Entry e = (Map.Entry) entry;
                            match &= e.getValue().equals(contact.map.get(e.getKey()));
                        }
                    }
                    if (match) {
                        found.add(contact);
                    }
                }
                return new Object[]{found};
        }
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.contact";
    }
}
