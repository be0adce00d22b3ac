package app.animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetType;
import com.solvavo.vm.LuaTable;

/**
 * Told when a widget inside a segment row template gets new properties (the binding of the row
 * it belongs to, and the changed properties), and when such a widget changes its type.
 */
interface BindingListener {
	/**
	 * changes holds only the properties that changed, not the widget's full state.
	 */
	void onBinding(LuaWidget widget, BindingData binding, LuaTable changes);

	void onTypeChange(WidgetType widgetType, String name);
}
