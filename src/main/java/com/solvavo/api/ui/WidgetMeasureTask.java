/*
 * Measures a widget inside a flex parent and writes the resulting pixel width and height back into
 * a script table. Requested sizes come from the value table and are converted to pixels against
 * the parent's content size, then turned into measure specs. Views that supply a default size skip
 * measuring and use that size instead.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.View.MeasureSpec;

import com.solvavo.vm.LuaTable;

import app.animation.BrowserSizeProvider;
import app.animation.FlexContainer;
import app.animation.FlexUnits;
import app.animation.LuaValues;

/**
 * Measures a child View with a height or width specified in Lua Code
 */
final class WidgetMeasureTask implements Runnable {
    private LuaWidget w;

    /**
     * Only a table value is used; any other value makes run do nothing.
     */
    private Object value;

    /**
     * Receives the measured width and height as cached doubles.
     */
    private LuaTable table;

    WidgetMeasureTask(LuaWidget w, Object value, LuaTable table) {
        this.w = w;
        this.value = value;
        this.table = table;
    }

    public final void run() {
        // Runs only for restored widgets in a flex parent, whose view is then cast to
        // FlexContainer.
        if (w.widgetState == LuaWidget.KONY_WIDGET_RESTORE && w.isParentTypeFlex()) {
            if (value instanceof LuaTable) {
                // Both specs start at size 0 with mode 0, which is MeasureSpec.UNSPECIFIED, so an
                // absent dimension lets the view take its natural size.
                int measureSpecW = 0, measureSpecH = 0;
                int valsW = 0, valsH = 0;
                LuaTable valueTable = (LuaTable) value;
                Object width = LuaValues.getValue(valueTable.getTable(LuaWidget.ATTR_WIDGET_WIDTH), 1);
                Object height = LuaValues.getValue(valueTable.getTable(LuaWidget.ATTR_WIDGET_HEIGHT), 1);
                // A null or Double.MAX_VALUE width keeps the unspecified spec.
                if (width != null && ((Double)width).doubleValue() != Double.MAX_VALUE) {
                    valsW = (int) FlexUnits.toPixels(FlexUnits.parseDimension(width), ((FlexContainer) w.parentWidget.getWidget()).getLayoutKey(), ((FlexContainer) w.parentWidget.getWidget())
                            .getContentWidth());
                    // Zero pixels gives an exact zero size; any other value becomes an upper
                    // bound, so 120 pixels measures the view at most 120 wide.
                    measureSpecW = valsW == 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
                } 
                if (height != null && ((Double)height).doubleValue() != Double.MAX_VALUE) {
                    valsH = (int) FlexUnits.toPixels(FlexUnits.parseDimension(height), ((FlexContainer) w.parentWidget.getWidget()).getLayoutKey(), ((FlexContainer) w.parentWidget.getWidget())
                            .getContentHeight());
                    measureSpecH = valsH == 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
                } 

                int measureSpec1 = MeasureSpec.makeMeasureSpec(valsW, measureSpecW);
                int measureSpec2 = MeasureSpec.makeMeasureSpec(valsH, measureSpecH);
                final int newWidth, newHeight;
                // Views that provide a default size use it, converted to pixels the same way as
                // requested sizes, instead of being measured.
                if (w.getWidget() instanceof BrowserSizeProvider) {
                    newWidth = (int) FlexUnits.toPixels(((BrowserSizeProvider) w.getWidget()).getDefaultWidth(),
                            ((FlexContainer) w.parentWidget.getWidget()).getLayoutKey(), ((FlexContainer) w.parentWidget.getWidget()).getContentWidth());
                    newHeight = (int) FlexUnits.toPixels(((BrowserSizeProvider) w.getWidget()).getDefaultHeight(),
                            ((FlexContainer) w.parentWidget.getWidget()).getLayoutKey(), ((FlexContainer) w.parentWidget.getWidget()).getContentHeight());
                } else {
                    View widget = w.getWidget();
                    widget.measure(measureSpec1, measureSpec2);
                    newWidth = widget.getMeasuredWidth();
                    newHeight = widget.getMeasuredHeight();
                }
                table.setTable(LuaWidget.ATTR_WIDGET_WIDTH, LuaValues.getCachedDouble(newWidth));
                table.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, LuaValues.getCachedDouble(newHeight));
            }
        }
    }
}
