/*
 * Tag stored on every view the adapter returns. It caches the drawables and state lists built for
 * that view, the widget bound to it and the skin they came from, so a recycled view can reuse them
 * while the skin is unchanged.
 */
package app.animation;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.WidgetStyle;

final class RowHolder extends CellTag {
	protected StateListDrawable stateListPlain;
	protected StateListDrawable stateListItem;
	protected StateListDrawable stateListSelected;
	protected StateListDrawable stateListFocused;
	protected Drawable plainBackground;
	protected Drawable selectedBackground;
	protected Drawable focusedBackground;
	protected Drawable disabledBackground;
	GestureContainerWidget widget;
	/**
	 * Set from LuaValues.checkNeedsClone for flex widgets; when true, getView posts a layout
	 * request for the row.
	 */
	boolean needsLayout = false;

	protected WidgetStyle skin            ;

	RowHolder(WidgetListAdapter adapter) {
	}
}
