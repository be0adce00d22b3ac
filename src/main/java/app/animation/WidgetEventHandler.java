/*
 * Carries changes from a bound widget back into its row's Lua data. A null binding on a layout
 * widget only schedules a relayout, and only if the list is loading. Otherwise the holder tagged
 * on the row view locates the section and row, or the header when the row is -1. A table value
 * under the binding key is merged, rebound, written back, and the row widget is refreshed. For an
 * input widget whose change table sets its default property, the new value is stored. Each changed
 * key is then handled as a widget property.
 */
package app.animation;

import android.view.View;

import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LayoutWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetType;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Vector;

final class WidgetEventHandler implements BindingListener {
    private RefreshAction segment;

    WidgetEventHandler(RefreshAction segAction) {
        this.segment = segAction;
    }

    @Override
    public final void onBinding(LuaWidget luaWidget, BindingData bindingData, LuaTable luaTable) {
        if (bindingData == null && (luaWidget instanceof LayoutWidget)) {
            PullToRefreshRecyclerView pullToRefreshRecyclerView = this.segment.listView;
            // When the list is not loading, no relayout is posted; in both cases a null binding on
            // a layout widget stops here.
            if (pullToRefreshRecyclerView.loading) {
                pullToRefreshRecyclerView.post(new BindingRelayoutTask(pullToRefreshRecyclerView));
                return;
            }
            return;
        }
        // From here on bindingData must be non-null; a null binding with a non-layout widget
        // throws at this point.
        View view = bindingData.rowView;
        WidgetViewHolder anuiViewHolder = (WidgetViewHolder) view.getTag();
        if (anuiViewHolder != null) {
            int[] indices = this.segment.model.flatToPosition(anuiViewHolder.getAdapterPosition());
            if (indices != null) {
                RowData row;
                Section section = (Section) this.segment.sections.get(indices[0]);
                Vector vector = section.rows;
                // Row -1 is accepted as the header, and any row at or past the end of the vector
                // is ignored.
                if (indices[1] >= -1 && indices[1] < vector.size()) {
                    // row index -1 refers to the section header
                    if (indices[1] == -1) {
                        row = section.header;
                    } else {
                        row = ((RowRef) vector.get(indices[1])).row;
                    }
                    Object rowData = row.rowData;
                    Object table = ((LuaTable) rowData).getTable(bindingData.dataKey);
                    String obj;
                    if (table instanceof LuaTable) {
                        RefreshAction.copyRowProps(this.segment, (LuaTable) table, luaTable);
                        // update rebinds the widget to the nested table, and the boundValue it
                        // leaves replaces the entry under the data key.
                        bindingData.update(luaWidget, table);
                        ((LuaTable) rowData).setTable(bindingData.dataKey, bindingData.boundValue);
                        RefreshAction.updateWidgetRow(this.segment, (GestureContainerWidget) bindingData.containerWidget, ((LuaTable) rowData).map);
                        return;
                    } else if (luaWidget.isInputWidget()) {
                        obj = luaWidget.getWidgetDefaultProperty();
                        // The widget's current value is copied into the row data only when the
                        // change table contains the default property.
                        if (luaTable.getTable(obj) != LuaNil.nil) {
                            ((LuaTable) rowData).setTable(bindingData.dataKey, luaWidget.getWidgetDefaultPropertyValue(obj));
                        }
                    }
                    // This check is true whenever the change table is non-null, so every changed
                    // key reaches the property handler.
                    if (luaTable instanceof LuaTable) {
                        Enumeration keys = luaTable.map.keys();
                        while (keys.hasMoreElements()) {
                            obj = ((String) keys.nextElement()).intern();
                            RefreshAction.handleWidgetProperty(this.segment, luaWidget.getSegUIWidgetType(), obj);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onTypeChange(WidgetType widgetType, String str) {
        // A type change reuses the per-property handling, with the new widget type.
        RefreshAction.handleWidgetProperty(this.segment, widgetType, str);
    }
}
