package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The script's switch (kony.ui.Switch): selectedIndex 0 is on, 1 off; leftSideText and
 * rightSideText label the two sides. Sliding it stores the new index and calls onSlide with the
 * switch (and, in a segment row, the row's data).
 */
public class SwitchWidget extends LuaWidget {
    public static final String ATTR_SELECTED_INDEX = "selectedIndex";
    public static final String ATTR_ON_TOGGLE = "onSlide";
    public static final String ATTR_LEFT_TEXT = "leftSideText";
    public static final String ATTR_RIGHT_TEXT = "rightSideText";

    /**
     * Told, in a segment row, the values a widget of the row changed.
     */
    interface DataChangeListener {
        void onDataChanged(LuaWidget widget, Object rowHolder, LuaTable changes);
    }

    /**
     * Gives a segment row's data.
     */
    interface RowDataProvider {
        LuaTable getRowData(Object rowContext, boolean copy);
    }

    DataChangeListener segDataChangeListener;
    Object mSegUIWidgetDataChangeHolder;
    RowDataProvider segmentDataProvider;
    Object segmentRowContext;
    private transient StyledSwitch switchView;

    public SwitchWidget(LuaTable properties, Hashtable extra) {
        super(properties, extra);
    }

    @Override
    public String getType() {
        return "Switch";
    }

    @Override
    public View getWidget() {
        if (this.switchView == null) {
            this.switchView = new StyledSwitch(KonyMain.getActContext());
            // applyProperty skips view updates while switchView is null, so the stored values are
            // replayed here once the view exists.
            applyProperty(ATTR_LEFT_TEXT, getTable(ATTR_LEFT_TEXT));
            applyProperty(ATTR_RIGHT_TEXT, getTable(ATTR_RIGHT_TEXT));
            applyProperty(ATTR_SELECTED_INDEX, getTable(ATTR_SELECTED_INDEX));
            // The listener is attached after the initial index is applied, so that setChecked call
            // cannot reach it as a slide.
            this.switchView.setOnCheckedChangeListener(new SwitchCheckedListener(this));
            this.switchView.attachToContainer();
            this.widgetView = this.switchView.getContainer();
        }
        return this.widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        super.applyProperty(key, value);
        if (this.switchView == null) {
            return;
        }
        // Index 0 checks the switch; any other number, not only 1, unchecks it. Values that are
        // not Double are stored by super but not shown.
        if (ATTR_SELECTED_INDEX.equals(key) && value instanceof Double) {
            this.switchView.setChecked(((Double) value).intValue() == 0);
        } else if (ATTR_LEFT_TEXT.equals(key) && value instanceof String) {
            this.switchView.setOnLabel((String) value);
        } else if (ATTR_RIGHT_TEXT.equals(key) && value instanceof String) {
            this.switchView.setOffLabel((String) value);
        }
    }

    /**
     * Stores a value the view changed, without applying it back to the view.
     */
    final void setPropertyValue(String key, double value) {
        // Stored as a Double, the type applyProperty expects for selectedIndex.
        super.setTable(key, Double.valueOf(value));
    }
}
