/*
 * Backs the kony.store script library with one private SharedPreferences file: execute picks the
 * operation by the index of its name in methodNames, then reads or edits the preferences and
 * answers a one-value array or null. Numbers are kept as the bit pattern of their double in a
 * long, so setitem and getitem must encode and decode them the same way.
 */
package app.animation;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The kony.store key-value store on the app's preferences: string, number and boolean items keep
 * their type; key(i) answers the i-th key in sorted order.
 */
public final class LocalStorageLibrary implements Library {

    /**
     * The position of each name is the methodId that execute switches on, so the order must not
     * change.
     */
    private static String[] methodNames = {"setitem", "getitem", "removeitem", "clear", "key"};

    private static SharedPreferences store() {
        return KonyMain.getAppContext().getSharedPreferences("konyLocalStorage", Context.MODE_PRIVATE);
    }

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        SharedPreferences store = store();
        switch (methodId) {
            case 0: {
                if (args == null || args.length < 2 || !(args[0] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid arguments for kony.store.setItem()");
                }
                String key = (String) args[0];
                Object value = args[1];
                SharedPreferences.Editor editor = store.edit();
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Number) {
                    // Storing the double's raw bits keeps fractional values; getitem turns any
                    // Long back with longBitsToDouble, so 2.5 comes back as 2.5.
                    editor.putLong(key, Double.doubleToLongBits(((Number) value).doubleValue()));
                } else if (value == null || value == LuaNil.nil) {
                    editor.remove(key);
                } else {
                    throw new LuaError(101, "Error", "Invalid value for kony.store.setItem()");
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
                return null;
            }
            case 1: {
                // A missing key, or a key that is not a String, finds nothing and answers nil.
                Object value = args != null && args.length > 0 ? store.getAll().get(args[0]) : null;
                if (value instanceof Long) {
                    value = Double.longBitsToDouble((Long) value);
                }
                return new Object[]{value != null ? value : LuaNil.nil};
            }
            case 2:
                if (args != null && args.length > 0 && args[0] instanceof String) {
                    store.edit().remove((String) args[0]).apply();
                }
                return null;
            case 3:
                store.edit().clear().apply();
                return null;
            case 4: {
                // The keys are sorted on each call; with keys "b" and "a", key(1) answers "b", and
                // an index outside 0..size-1 or a non-number answers null.
                ArrayList<String> keys = new ArrayList<String>(store.getAll().keySet());
                Collections.sort(keys);
                int index = args != null && args.length > 0 && args[0] instanceof Number ? ((Number) args[0]).intValue() : -1;
                return new Object[]{index >= 0 && index < keys.size() ? keys.get(index) : null};
            }
        }
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.store";
    }
}
