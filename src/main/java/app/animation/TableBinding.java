/*
 * Declares the operations that keep a bound collection in step with Lua tables: setting,
 * inserting, appending, prepending, replacing and removing items, clearing or filling ranges, and
 * reading the items and groups back as tables. Implementations supply all behavior.
 */
package app.animation;

import com.solvavo.vm.LuaTable;

public interface TableBinding {

    void setItemAt(int index, int viewId, Object value);

    void setItemRange(LuaTable table, int index, int length, Object value);

    void setItemValue(LuaTable table, int row, Object rowData);

    void addItem(Object item);

    void insertRange(LuaTable table, int index, int length, Object value);

    void insertItem(LuaTable table, int index, Object rowData);

    int indexOfItems(Object[] list);

    void appendItems(Object[] list);

    void prependItems(Object[] list);

    void setValueAt(int index, Object attrList);

    void removeItem(LuaTable table, Object value);

    void replaceItem(LuaTable table, Object value);

    void clearRange(LuaTable table, int index);

    void fillRange(LuaTable table, int index);

    LuaTable getItems();

    LuaTable getGroups();

    void removeAt(int index);
}
