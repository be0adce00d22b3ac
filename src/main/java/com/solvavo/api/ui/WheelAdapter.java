package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of one wheel column, each a TextView made from the given layout and styled by the column.
 */
final class WheelAdapter extends ArrayAdapter<WheelItem> {
    private WheelColumn column;

    WheelAdapter(WheelColumn column, Context context, int layoutId, ArrayList<WheelItem> items) {
        super(context, layoutId, items);
        this.column = column;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView; ArrayAdapter fills it with the item's toString,
        // the label.
        TextView row = (TextView) super.getView(position, convertView, parent);
        WheelItem item = getItem(position);
        // A null hint leaves whatever description a reused row already had.
        if (item.hint != null) {
            row.setContentDescription(item.hint);
        }
        this.column.styleRow(row, position);
        return row;
    }
}
