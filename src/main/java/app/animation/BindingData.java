package app.animation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;

/**
 * Ties a widget of a row template to its row: the row container widget, the row view, the key of
 * the row data that feeds the widget, and the value last bound under that key.
 */
final class BindingData {
	LuaWidget containerWidget;
	View rowView;
	Object dataKey;
	/**
	 * Replaced by update each time the widget fed by dataKey changes.
	 */
	Object boundValue;
	/**
	 * Null until the first update.
	 */
	LuaWidget widget;

	BindingData(LuaWidget containerWidget, View rowView, Object dataKey, Object boundValue) {
		this.containerWidget = containerWidget;
		this.rowView = rowView;
		this.dataKey = dataKey;
		this.boundValue = boundValue;
	}

	/**
	 * Records the widget that changed and the value now bound under the data key.
	 */
	final void update(LuaWidget widget, Object value) {
		this.widget = widget;
		this.boundValue = value;
	}
}
