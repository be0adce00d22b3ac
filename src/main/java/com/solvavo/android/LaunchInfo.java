package com.solvavo.android;

import android.os.Bundle;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Map;

/**
 * How the app was launched, and the app's callbacks by name ("appservice" picks the first form).
 */
public final class LaunchInfo {
    /**
     * 1 = normal launch; other values come from the launching intent.
     */
    public static int launchMode = 1;
    public static Bundle launchParams;
    public static Map appCallbacks = new HashMap();

    private LaunchInfo() {
    }

    /**
     * The launch parameters as a table of their string values.
     */
    static LuaTable access$1000(Bundle params) {
        LuaTable table = new LuaTable();
        // A null Bundle gives an empty table.
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    // Null values are left out, and the others become their String.valueOf text,
                    // so an int 5 arrives as "5".
                    table.setTable(key, String.valueOf(value));
                }
            }
        }
        return table;
    }
}
