/*
 * Recursively turns a script table into org.json values and then into text. convert is the entry
 * point, while mapToJson and listToJson put a bare hash or list part into a fresh table and run
 * the same recursion. Integral doubles become longs, so 3.0 prints as 3, and any value that is not
 * a table, string, number or boolean becomes JSON null. convert turns an org.json failure into an
 * empty string; the two wrappers pass the JSONException on to their caller.
 */
package com.solvavo.android;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Script table to JSON text: a table with a list part and no hash part becomes an array, any
 * other an object. Functions are left out. indent 0 gives compact text.
 */
public final class LuaTableConverter {
    private LuaTableConverter() {
    }

    public static String convert(LuaTable table, int indent) {
        try {
            // For a table, toJson returns either a JSONArray or a JSONObject, which the casts
            // below depend on.
            Object json = toJson(table);
            if (indent > 0) {
                // A positive indent puts that many spaces at each nesting level.
                return json instanceof JSONArray ? ((JSONArray) json).toString(indent) : ((JSONObject) json).toString(indent);
            }
            return json.toString();
        } catch (JSONException e) {
            // Any JSONException raised while building or printing gives an empty string instead of
            // an exception.
            return "";
        }
    }

    /** The hash part of a table as a JSON object. */
    public static JSONObject mapToJson(Hashtable map) throws JSONException {
        LuaTable table = new LuaTable();
        // The cast depends on the fresh table having no list entries, so that toJson takes the
        // object branch.
        table.map = map;
        return (JSONObject) toJson(table);
    }

    /** The list part of a table (not empty) as a JSON array. */
    public static JSONArray listToJson(Vector list) throws JSONException {
        LuaTable table = new LuaTable();
        // An empty list has no hash part and a size of 0, so it falls through to the object branch
        // and the cast fails; at least one element is needed.
        table.list = list;
        return (JSONArray) toJson(table);
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            // Example: {"a", "b"} becomes ["a","b"], but {"a", x = 1} becomes {"1":"a","x":1}.
            if (table.hashSize() == 0 && table.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < table.size(); i++) {
                    array.put(toJson(table.list.elementAt(i)));
                }
                return array;
            }
            JSONObject object = new JSONObject();
            for (int i = 0; i < table.size(); i++) {
                // List positions become keys counted from "1", matching 1-based script indices.
                object.put(String.valueOf(i + 1), toJson(table.list.elementAt(i)));
            }
            for (Enumeration keys = table.map.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                Object item = table.map.get(key);
                // Functions are skipped only in the hash part; a Function in the list part falls
                // through to JSON null.
                if (!(item instanceof Function)) {
                    object.put(keyString(key), toJson(item));
                }
            }
            return object;
        }
        // 2.0 becomes the long 2, 2.5 stays a Double, and infinities are excluded because rint of
        // an infinity equals itself.
        if (value instanceof Double && ((Double) value).doubleValue() == Math.rint((Double) value)
                && !((Double) value).isInfinite()) {
            return Long.valueOf(((Double) value).longValue());
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // null and every other object type, such as a Function, map to JSON null.
        return JSONObject.NULL;
    }

    private static String keyString(Object key) {
        // A key of 1.0 becomes "1" rather than "1.0"; other keys use their own string form.
        if (key instanceof Double && ((Double) key).doubleValue() == Math.rint((Double) key)) {
            return String.valueOf(((Double) key).longValue());
        }
        return String.valueOf(key);
    }
}
