/*
 * Describes one grid column. GridSection reads dataKey as the header text, weight and gravity for
 * the cell layout, and the handler that receives columnName on click.
 */
package com.solvavo.api.ui;

public final class ColumnInfo {
	String columnName;
    String dataKey;
    int type;
    /**
     * Optional; only columns with a handler get a click listener and tag in GridSection.buildView.
     */
    ColumnActionListener clickHandler;
    private int weight;
    private int gravity;
    
    public ColumnInfo(DataGrid grid, int type) {
        // A type of 0 is rejected with a RuntimeException; any other int is accepted as is.
        if (type == 0) {
            throw new RuntimeException("ColumnInfo type can not be empty");
        } else {
            this.type = type;
        }
    }

    public final void setWeight(int _weight) {
        this.weight = _weight;
    }

    public final void setGravity(int _gravity) {
        this.gravity = _gravity;
    }

    public final void setColumnName(String _columnName) {
        this.columnName = _columnName;
    }

    public final void setDataKey(String _dataKey) {
        this.dataKey = _dataKey;
    }

    public final String getColumnName() {
        return this.columnName;
    }

    public final int getWeight() {
        return this.weight;
    }

    public final int getGravity() {
        return this.gravity;
    }
}
