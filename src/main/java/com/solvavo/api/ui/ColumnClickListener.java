/*
 * Routes a header cell click to its column's handler, passing the column name from the view's tag.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ColumnClickListener implements View.OnClickListener {
    ColumnClickListener(GridSection section) {
    }

    @Override
    public final void onClick(View view) {
        ColumnInfo column = (ColumnInfo)view.getTag();
        column.clickHandler.onColumnClick(column.columnName);
    }
}
