/*
 * Answers a widget-info query for a row widget with a Lua table holding the section index, the row
 * index (left out for headers) and the segment under widgetInfo. The row is found from the view's
 * tag: an Integer index for header views, otherwise the holder's adapter position. Only visible or
 * transitioning widgets get an answer. A visible row view may also record the row as the model's
 * anchor.
 */
package app.animation;

import android.view.View;

import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetInfoProvider;
import com.solvavo.vm.LuaTable;

final class WidgetDataProvider implements WidgetInfoProvider {
    private RefreshAction segment;

    WidgetDataProvider(RefreshAction segAction) {
        this.segment = segAction;
    }

    /**
     * Integer tags come from header views built by ViewProvider; every other tag is taken to be a
     * WidgetViewHolder.
     */
    private final LuaTable buildWidgetInfo(View view, boolean z) {
        Object tag = view.getTag();
        if (tag != null) {
            int adapterPosition;
            if (tag instanceof Integer) {
                adapterPosition = ((Integer) tag).intValue();
            } else {
                // getAdapterPosition can return -1 (RecyclerView.NO_POSITION) for a holder that is
                // waiting for layout; the mapping below then decides the result.
                adapterPosition = ((WidgetViewHolder) tag).getAdapterPosition();
            }
            int[] indices = this.segment.model.flatToPosition(adapterPosition);
            // A null mapping produces no table, and the caller gets null.
            if (indices != null) {
                LuaTable luaTable;
                if (tag instanceof Integer) {
                    luaTable = new LuaTable();
                    luaTable.setTable("sectionIndex", new Double((double) indices[0]));
                    if (indices[1] != -1) {
                        luaTable.setTable("rowIndex", new Double((double) indices[1]));
                    }
                    luaTable.setTable("widgetInfo", this.segment);
                    return luaTable;
                } else {
                    // Header views never update the anchor, even when z is true.
                    if (z) {
                        // remember the row as the current selection
                        this.segment.model.anchorGroup = indices[0];
                        this.segment.model.anchorIndex = indices[1];
                    }
                    luaTable = new LuaTable();
                    luaTable.setTable("sectionIndex", new Double((double) indices[0]));
                    if (indices[1] != -1) {
                        luaTable.setTable("rowIndex", new Double((double) indices[1]));
                    }
                    luaTable.setTable("widgetInfo", this.segment);
                    return luaTable;
                }
            }
        }
        return null;
    }

    @Override
    public final LuaTable getWidgetInfo(LuaWidget widget, boolean z) {
        GestureContainerWidget gestureContainerWidget = (GestureContainerWidget) widget;
        LuaTable luaTable = null;
        if (gestureContainerWidget.isVisibleState()) {
            luaTable = buildWidgetInfo(gestureContainerWidget.getWidget(), z);
        } else if (gestureContainerWidget.isTransitioning()) {
            // Transitioning widgets never set the anchor, because false is passed.
            luaTable = buildWidgetInfo(gestureContainerWidget.getWidget(), false);
        }
        if (luaTable != null) {
            // cloneIfNeeded runs only when info was found and the widget reports that no clone
            // exists yet.
            if (!gestureContainerWidget.isJsObjectCloneCreated()) {
                LuaValues.cloneIfNeeded(gestureContainerWidget, this.segment);
            }
            return luaTable;
        }
        return null;
    }
}
