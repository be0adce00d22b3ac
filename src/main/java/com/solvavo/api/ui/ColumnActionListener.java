/*
 * Callback that receives the name of a clicked grid header column.
 */
package com.solvavo.api.ui;

public interface ColumnActionListener {
    void onColumnClick(String columnName);
}
