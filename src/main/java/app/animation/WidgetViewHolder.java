/*
 * Holds one row view together with its wrapping widget, which is null for rows built without
 * wrapping. It also holds per-holder caches that the adapter reuses across binds: the last fill
 * drawable with the style it came from, and selectors for normal, alternate and disabled rows.
 * needsLayout marks flex rows that need a posted layout request.
 */
package app.animation;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.vm.LuaTable;

public final class WidgetViewHolder extends RecyclerView.ViewHolder{

	final public GestureContainerWidget widgetHolder;
	public int cachedPosition;
	public LuaTable rowData;
	public LuaTable rowState;
	public LuaTable rowStyle;
	protected Drawable cachedDrawable;
	protected WidgetStyle cachedSource;
	protected StateListDrawable disabledSelector;
	protected StateListDrawable currentSelector;
	protected StateListDrawable normalSelector;
	protected StateListDrawable alternateSelector;
	public LuaTable extraData;
	boolean needsLayout = false;

	public WidgetViewHolder(WidgetRecyclerAdapter WidgetListAdapter2, View view, GestureContainerWidget widget) {
		super(view);

		this.widgetHolder = widget;
	}
}
