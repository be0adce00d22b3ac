/*
 * Builds the native grid the first time its view is asked for. Each entry of columnHeadersConfig
 * becomes a column of the header template, then each data row becomes a cell group whose cells are
 * matched to the column ids. Setting data later clears the rows and builds them again. The public
 * row-editing methods hand their work to task objects on the main thread, where setItemAt and
 * access$1800 fill cells from the template.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The script's data grid (kony.ui.DataGrid): columns from columnHeadersConfig (columnID,
 * columnHeaderText, columnType "text" or "image", columnWidthInPercentage, columnOnClick) and
 * rows from data, one table per row keyed by column id. A tapped header calls that column's
 * columnOnClick, a tapped row onRowSelected, each with the grid. Row changes run on the UI thread.
 */
public class DataGridWidget extends LuaWidget {
    public static final String ATTR_COLUMN_HEADERS = "columnHeadersConfig";
    public static final String ATTR_DATA = "data";
    public static final String ATTR_MULTIPLE_SELECT = "isMultipleSelectAllowed";
    public static final String ATTR_ON_ROW_SELECTED = "onRowSelected";
    public static final String ATTR_SELECTED_INDEX = "selectedIndex";
    public static final String COLUMN_ID = "columnID";
    public static final String COLUMN_HEADER_TEXT = "columnHeaderText";
    public static final String COLUMN_TYPE = "columnType";
    public static final String COLUMN_WIDTH = "columnWidthInPercentage";
    public static final String COLUMN_ON_CLICK = "columnOnClick";

    /**
     * Both stay null until getWidget runs. setRows, setItemAt and access$1800 read them, so
     * getWidget must have run first.
     */
    transient DataGrid gridView;
    transient GridSection gridTemplate;

    public DataGridWidget(LuaTable properties, Hashtable extra) {
        super(properties, extra);
    }

    @Override
    public String getType() {
        return "DataGrid";
    }

    @Override
    public View getWidget() {
        // Later calls return the same view; of the properties, only data is applied again, through
        // applyProperty.
        if (this.gridView == null) {
            this.gridView = new DataGrid(KonyMain.getActContext());
            this.gridTemplate = new GridSection(this.gridView);
            // One sender is shared by every column that has a columnOnClick; columns without one
            // keep no click handler.
            EventMessageSender columnSender = new EventMessageSender(this);
            Object columns = getTable(ATTR_COLUMN_HEADERS);
            if (columns instanceof LuaTable) {
                for (Object entry : ((LuaTable) columns).list) {
                    // Each entry must be a table; any other entry throws ClassCastException here.
                    LuaTable config = (LuaTable) entry;
                    // Type code 2 for a columnType of "image", 1 for anything else, including a
                    // missing type.
                    ColumnInfo column = new ColumnInfo(this.gridView, "image".equals(config.getTable(COLUMN_TYPE)) ? 2 : 1);
                    column.setColumnName(String.valueOf(config.getTable(COLUMN_ID)));
                    Object header = config.getTable(COLUMN_HEADER_TEXT);
                    // The header text goes to setDataKey; a header that is not a string becomes
                    // empty.
                    column.setDataKey(header instanceof String ? (String) header : "");
                    Object width = config.getTable(COLUMN_WIDTH);
                    // A script number arrives as a Double and is truncated, e.g. 33.7 gives weight
                    // 33; a missing or non-number width gives 1.
                    column.setWeight(width instanceof Double ? ((Double) width).intValue() : 1);
                    if (config.getTable(COLUMN_ON_CLICK) != LuaNil.nil) {
                        column.clickHandler = columnSender;
                    }
                    this.gridTemplate.addColumn(column);
                }
            }
            this.gridView.setHeader(this.gridTemplate);
            // Only a Boolean true turns multiple selection on; nil or any other value leaves
            // single selection.
            this.gridView.setSelectionMode(Boolean.TRUE.equals(getTable(ATTR_MULTIPLE_SELECT)));
            this.gridView.clickListener = new View.OnClickListener() {
                public void onClick(View row) {
                    onRowClicked((CellGroup) row.getTag());
                }
            };
            this.gridView.touchHandler = new DragEventListener(this);
            // Rows are added after the header is set, so the template's columns exist when cells
            // are filled.
            setRows(getTable(ATTR_DATA));
            this.widgetView = this.gridView;
        }
        return this.gridView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // The base class stores the value first. Rows are rebuilt only once the grid view exists;
        // before that, getWidget reads data when it builds the view.
        super.applyProperty(key, value);
        if (ATTR_DATA.equals(key) && this.gridView != null) {
            this.gridView.resetRows();
            setRows(value);
        }
    }

    private void setRows(Object data) {
        // A value that is not a table adds no rows, so from applyProperty it leaves the grid
        // empty.
        if (data instanceof LuaTable) {
            for (Object row : ((LuaTable) data).list) {
                CellGroup cells = new CellGroup(this.gridView, this.gridTemplate);
                access$1800(this, (LuaTable) row, cells);
                this.gridView.addRow(cells);
            }
        }
    }

    private void onRowClicked(CellGroup row) {
        // selectedIndex is set before the callback is posted, so the callback reads the tapped
        // row. It is stored as a Double, as script numbers are.
        super.setTable(ATTR_SELECTED_INDEX, Double.valueOf(row.rowIndex));
        Object callback = getTable(ATTR_ON_ROW_SELECTED);
        // An onRowSelected that is not a function is ignored.
        if (callback instanceof com.solvavo.vm.Function) {
            postCallback((com.solvavo.vm.Function) callback, new java.io.Serializable[] {this});
        }
    }

    /**
     * Fills a row's cells from a row table keyed by column id.
     */
    static void access$1800(DataGridWidget widget, LuaTable row, CellGroup cells) {
        // Cells follow the template's columns, not the row's keys. For columns name and icon, a
        // row {name="A"} fills name with A and icon with empty text; extra keys are ignored.
        for (Object entry : widget.gridTemplate.columns) {
            String id = ((ColumnInfo) entry).columnName;
            Object value = row.getTable(id);
            cells.setCellText(id, value == LuaNil.nil ? "" : value.toString());
        }
    }

    /**
     * The columnOnClick of the column with that id.
     */
    static Object access$1300(DataGridWidget widget, String columnId) {
        Object columns = widget.getTable(ATTR_COLUMN_HEADERS);
        if (columns instanceof LuaTable) {
            for (Object entry : ((LuaTable) columns).list) {
                LuaTable config = (LuaTable) entry;
                // Ids are compared through String.valueOf, the same way getWidget named the
                // columns, so a numeric id 1 is matched as "1.0".
                if (columnId.equals(String.valueOf(config.getTable(COLUMN_ID)))) {
                    return config.getTable(COLUMN_ON_CLICK);
                }
            }
        }
        // nil when no column has that id or columnHeadersConfig is not a table.
        return LuaNil.nil;
    }

    /**
     * Puts the row table in place of the row at index.
     */
    final void setItemAt(LuaTable row, int index) {
        CellGroup cells = new CellGroup(this.gridView, this.gridTemplate);
        access$1800(this, row, cells);
        this.gridView.replaceRow(index, cells);
    }

    public final void addDataAt(LuaTable row, int index) {
        // addDataAt, setDataAt, removeAt, removeAll and selectAllRows return at once; the change
        // happens later on the main thread.
        KonyMain.runOnMainThread(new AddItemTask(this, row, index));
    }

    public final void setDataAt(LuaTable row, int index) {
        KonyMain.runOnMainThread(new TableItemTask(this, row, index));
    }

    public final void removeAt(int index) {
        KonyMain.runOnMainThread(new IndexTask(this, index));
    }

    public final void removeAll() {
        KonyMain.runOnMainThread(new RefreshTask(this));
    }

    /**
     * args: the grid, then true to select every row or false to clear them.
     */
    public final void selectAllRows(Object[] args) {
        KonyMain.runOnMainThread(new SetBoolTask(this, args));
    }

    /**
     * args: the grid, the row index, the column id and the new value.
     */
    public final void setCellDataAt(Object[] args) {
        // args[1] must be a Double and args[2] a String; the row index is truncated to an int
        // before the task is made.
        KonyMain.runOnMainThread(new SetTextTask(this, args, ((Double) args[1]).intValue(), (String) args[2]));
    }
}
