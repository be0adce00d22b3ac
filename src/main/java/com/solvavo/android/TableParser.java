/*
 * parse reads one JSON value with JSONTokener and converts it recursively through toValue. Only an
 * object or an array is accepted at the top level; malformed text and any other top-level value
 * become a LuaError with code 100.
 */
package com.solvavo.android;

import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * JSON text to script values: objects become tables keyed by name, arrays tables with a list
 * part, numbers Double, null JSNull.
 */
public final class TableParser {
    private TableParser() {
    }

    public static LuaTable parse(String json) {
        Object value;
        try {
            value = toValue(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new LuaError(100, "Error", "Invalid JSON string: " + e.getMessage());
        }
        // Text such as "42" parses to the Double 42.0, but it is rejected here because it is not a
        // table.
        if (!(value instanceof LuaTable)) {
            throw new LuaError(100, "Error", "JSON text is not an object or array");
        }
        return (LuaTable) value;
    }

    static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            LuaTable table = new LuaTable();
            for (Iterator keys = object.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                // Values are converted recursively, so nested objects and arrays become nested
                // tables.
                table.setTable(key, toValue(object.get(key)));
            }
            return table;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            LuaTable table = new LuaTable();
            for (int i = 0; i < array.length(); i++) {
                // Elements are appended in array order.
                table.add(toValue(array.get(i)));
            }
            return table;
        }
        if (json instanceof Number) {
            // Every JSON number, integer or not, becomes a Double: 7 becomes 7.0, and longs above
            // 2^53 lose precision.
            return Double.valueOf(((Number) json).doubleValue());
        }
        if (json == null || json == JSONObject.NULL) {
            return JSNull.jsNull;
        }
        // Strings and Booleans are returned as they are.
        return json;
    }
}
