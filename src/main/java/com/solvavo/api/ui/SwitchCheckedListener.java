/*
 * Mirrors a switch's checked state into its selected-index property. When the switch sits in a
 * flex parent, it forwards the change to a segment data listener, then posts the script onToggle
 * callback to the callback handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.widget.CompoundButton;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private SwitchWidget switchWidget;

    SwitchCheckedListener(SwitchWidget switchWidget) {
        this.switchWidget = switchWidget;
    }
    
    public final void onCheckedChanged(CompoundButton button, boolean reviseAs) {
        // Checked maps to index 0 and unchecked to index 1; for example, turning the switch on
        // stores 0.0.
        double revVal = reviseAs ? 0 : 1;
        switchWidget.setPropertyValue(SwitchWidget.ATTR_SELECTED_INDEX, revVal);
        // The segment listener is told only when the parent is flex and both the listener and its
        // holder are set.
        if(switchWidget.isParentTypeFlex() && ((SwitchWidget)switchWidget).segDataChangeListener != null 
                && ((SwitchWidget)switchWidget).mSegUIWidgetDataChangeHolder != null) {
            LuaTable updateMap = new LuaTable();
            updateMap.setTable(SwitchWidget.ATTR_SELECTED_INDEX, revVal);
            ((SwitchWidget)switchWidget).segDataChangeListener.onDataChanged(switchWidget, ((SwitchWidget)switchWidget).mSegUIWidgetDataChangeHolder, 
                    updateMap);
        }

        Object onToggle = switchWidget.getTable(SwitchWidget.ATTR_ON_TOGGLE);
        // User callback
        if (onToggle != LuaNil.nil) {
            // Row data is attached only when a segment provider supplies the widget's row;
            // otherwise the bundle carries just the widget.
            LuaTable dynamicProps = null;
            if(switchWidget.segmentDataProvider != null) {
                dynamicProps = switchWidget.segmentDataProvider.getRowData(switchWidget.segmentRowContext, true);
            }
            // The callback is handed to the callback handler as the message object rather than
            // called directly, with the widget under key0.
            Message osAsyncMsg = Message.obtain();
            osAsyncMsg.what = 1;
            osAsyncMsg.obj = onToggle;
            Bundle data = new Bundle(3);
            data.putSerializable("key0", switchWidget);
            if(dynamicProps != null) {
                data.putSerializable("key1", dynamicProps);
            }
             osAsyncMsg.setData(data);
            KonyMain.getActContext();
            KonyMain.getCallbackHandler()
             .sendMessage(osAsyncMsg);
        }
   }
}
