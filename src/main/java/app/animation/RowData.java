/*
 * Per-row record used by the adapter, header provider and binding handler: Lua properties and
 * data, the wrapped widget, state flags, a row type, and show, hide and move animation tables.
 */
package app.animation;

import android.view.View;

import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.vm.LuaTable;

final class RowData
{
    LuaTable rowProps;
    GestureContainerWidget widget;
    RowAppearance style;
    View itemView;
    int rowHeight;
    boolean bound;
    boolean expanded;
    boolean selected;
    int rowType;
    Object rowData;
    LuaTable showAnimation;
    LuaTable hideAnimation;
    LuaTable moveAnimation;
    boolean focused;

 public RowData()
  {
  }
}
