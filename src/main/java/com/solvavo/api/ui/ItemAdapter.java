/*
 * Turns a list of ListItem objects into TextViews for WheelPickerView, reading the wheel's mode
 * and style fields on each request. getCount can also change the wheel's mode from 1984 to 1985
 * when there are fewer than five items, which switches padding on. getView then maps each position
 * past the two leading padding rows back to an item index.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

/**
 * Supplies item TextViews to WheelPickerView. Outside mode 1984, the real items sit between two blank
 * padding rows at each end.
 */
final class ItemAdapter extends BaseAdapter {

    /**
     * The owning wheel: its mode and style are read on every count and view request, and getCount
     * may write its mode.
     */
    private WheelPickerView list;
    private LayoutInflater mInflater;
    private int itemLayoutId;
    /**
     * Raw list of ListItem objects; when it is null, the count is 0.
     */
    ArrayList items;

    public ItemAdapter(WheelPickerView list, Context context, int itemLayoutId, ArrayList items) {
        this.list = list;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
        this.items = items;
    }

    public final ListItem getListItem(int pos) {
        return (ListItem)items.get(pos);
    }

    public final int getCount() {
        if(items == null) {
            return 0;
        }else {
            int size = items.size();
            // Example: three items in mode 1984 switch the wheel to 1985, so the count becomes 4 +
            // 3 = 7.
            if(list.mode == 1984 && size < 5) {
                list.mode = 1985;
            }
            // padding items are added in every mode but 1984
            return list.mode == 1984 ? size : 4 + size;
        }
    }

    public final Object getItem(int pos) {
        return getListItem(pos);
    }

    public final long getItemId(int pos) {
        return 0;
    }

    public final View getView(int pos, View convertView, ViewGroup parent) {
        boolean isNewView;
        TextView itemView;

        if(convertView == null) {
            convertView = mInflater.inflate(itemLayoutId, parent, false);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            isNewView = true;
        }else {
            isNewView = false;
        }

        itemView = (TextView) convertView;

        // In mode 1984, positions index the items directly, with no padding.
        if(list.mode == 1984) {
            final ListItem item = (ListItem)items.get(pos);
            itemView.setText(item.text);
            itemView.setFocusable(true);
            //Accessibility
            itemView.setContentDescription(item.description);
        }else {
            
            // Example: with 3 items and a count of 7, positions 2 to 4 show items 0 to 2, and
            // positions 0, 1, 5 and 6 are blank.
            if (pos >= 2 && (pos < 2 + items.size())) {
                final ListItem item = (ListItem) items.get(pos - 2);
                itemView.setText(item.text);
                itemView.setFocusable(true);
                //Accessibility
                itemView.setContentDescription(item.description);
                if(KonyMain.mSDKVersion >=16) {
                    itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                //Accessibility
                if (KonyMain.mSDKVersion >= 16) {
                    convertView
                            .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                // Text and focusability are cleared because a recycled view may still hold an
                // earlier item's values.
                itemView.setText("");
                itemView.setFocusable(false);
            }
        }

        // Style is applied only when a view is inflated; recycled views keep the style they
        // received then.
        if(isNewView) {
            list.applyStyle((TextView)convertView, list.style);
        }

        return convertView;
    }
}
