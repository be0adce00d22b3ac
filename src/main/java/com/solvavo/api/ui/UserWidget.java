/*
 * A LuaWidget facade over a FlexWidget. The constructor copies a fixed set of attributes from one
 * or two Lua tables into the delegate. After that, nearly every query, layout, animation and
 * property call is forwarded to it. A few calls, such as setParent, setTable and
 * setFlexLayoutParams, update both the base class and the delegate, while removeFromParent uses
 * the base class alone. The native view is fetched from the delegate once and cached; cleanup
 * clears that cache and resets widgetState so the next getWidget fetches it again.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.animation.FlexLayoutParams;
import app.animation.FlexWidget;

public final class UserWidget extends LuaWidget {
    /**
     * Keys written as plain strings rather than ATTR_WIDGET_ constants; the constructor copies the
     * addwidgets, info and init entries under these names.
     */
    private static String ADD_WIDGETS_KEY = "addwidgets";
    public static Object CLASSNAME_KEY = "classname";
    private static String INFO_KEY = "info";
    private static String INIT_KEY = "init";
    public static Object NAMESPACE_KEY = "namespace";
    public static Object NAME_KEY = "name";
    /**
     * View returned by the delegate's getWidget, held until cleanup so repeated getWidget calls
     * return the same object.
     */
    private View cachedView;
    /**
     * Delegate that receives almost every call; it is set once in the constructor, and only
     * cleanup checks it for null.
     */
    private FlexWidget widget;

    /**
     * args must not be empty and args[0] must be a LuaTable, or the cast fails; args[1], if
     * present, must be a LuaTable or null.
     */
    public UserWidget(FlexWidget flexWidget, Object[] args) {
        this.widget = null;
        this.cachedView = null;
        this.widget = flexWidget;
        // Attributes are written straight to the delegate's setTable rather than this class's
        // setTable, so the base class's setTable is not called for them here.
        LuaTable luaTable = (LuaTable) args[0];
        // The id is copied even when the table holds nil, while each attribute below is copied
        // only when present, so absent keys leave the delegate's values untouched.
        flexWidget.setTable(ATTR_WIDGET_ID, luaTable.getTable(ATTR_WIDGET_ID));
        Object table = luaTable.getTable(ATTR_WIDGET_ISVISIBLE);
        if (table != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_ISVISIBLE, table);
        }
        Object table2 = luaTable.getTable(ATTR_WIDGET_SKIN);
        if (table2 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_SKIN, table2);
        }
        Object table3 = luaTable.getTable(INFO_KEY);
        if (table3 != LuaNil.nil) {
            flexWidget.setTable(INFO_KEY, table3);
        }
        Object table4 = luaTable.getTable(ATTR_WIDGET_BOTTOM);
        if (table4 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_BOTTOM, table4);
        }
        Object table5 = luaTable.getTable(ATTR_WIDGET_CENTERX);
        if (table5 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_CENTERX, table5);
        }
        Object table6 = luaTable.getTable(ATTR_WIDGET_CENTERY);
        if (table6 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_CENTERY, table6);
        }
        Object table7 = luaTable.getTable(ATTR_WIDGET_ZINDEX);
        if (table7 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_ZINDEX, table7);
        }
        Object table8 = luaTable.getTable(ATTR_WIDGET_HEIGHT);
        if (table8 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_HEIGHT, table8);
        }
        Object table9 = luaTable.getTable(ATTR_WIDGET_LEFT);
        if (table9 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_LEFT, table9);
        }
        Object table10 = luaTable.getTable(ATTR_WIDGET_MIN_HEIGHT);
        if (table10 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_MIN_HEIGHT, table10);
        }
        Object table11 = luaTable.getTable(ATTR_WIDGET_MAX_HEIGHT);
        if (table11 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_MAX_HEIGHT, table11);
        }
        Object table12 = luaTable.getTable(ATTR_WIDGET_MIN_WIDTH);
        if (table12 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_MIN_WIDTH, table12);
        }
        Object table13 = luaTable.getTable(ATTR_WIDGET_MAX_WIDTH);
        if (table13 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_MAX_WIDTH, table13);
        }
        Object table14 = luaTable.getTable(ATTR_WIDGET_RIGHT);
        if (table14 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_RIGHT, table14);
        }
        Object table15 = luaTable.getTable(ATTR_WIDGET_WIDTH);
        if (table15 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_WIDTH, table15);
        }
        Object table16 = luaTable.getTable(ATTR_WIDGET_TOP);
        if (table16 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_TOP, table16);
        }
        Object table17 = luaTable.getTable(ATTR_WIDGET_OPACITY);
        if (table17 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_OPACITY, table17);
        }
        // The three touch callbacks use literal string keys and are copied the same way.
        Object table18 = luaTable.getTable("onTouchStart");
        if (table18 != LuaNil.nil) {
            flexWidget.setTable("onTouchStart", table18);
        }
        Object table19 = luaTable.getTable("onTouchMove");
        if (table19 != LuaNil.nil) {
            flexWidget.setTable("onTouchMove", table19);
        }
        Object table20 = luaTable.getTable("onTouchEnd");
        if (table20 != LuaNil.nil) {
            flexWidget.setTable("onTouchEnd", table20);
        }
        Object table21 = luaTable.getTable(ATTR_WIDGET_DO_LAYOUT);
        if (table21 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_DO_LAYOUT, table21);
        }
        // Child widgets and the init entry are stored under their keys like the rest; nothing in
        // this constructor runs them.
        Object table22 = luaTable.getTable(ADD_WIDGETS_KEY);
        if (table22 != LuaNil.nil) {
            flexWidget.setTable(ADD_WIDGETS_KEY, table22);
        }
        Object table23 = luaTable.getTable(INIT_KEY);
        if (table23 != LuaNil.nil) {
            flexWidget.setTable(INIT_KEY, table23);
        }
        // Layout attributes come from the optional second table, else from the first.
        LuaTable layoutTable = args.length > 1 ? (LuaTable) args[1] : null;
        if (layoutTable == null) {
            layoutTable = luaTable;
        }
        Object table24 = layoutTable.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (table24 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, table24);
        }
        Object table25 = layoutTable.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT);
        if (table25 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, table25);
        }
        Object table26 = layoutTable.getTable(ATTR_WIDGET_HEXPAND);
        if (table26 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_HEXPAND, table26);
        }
        Object table27 = layoutTable.getTable(ATTR_WIDGET_MARGIN);
        if (table27 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_MARGIN, table27);
        }
        Object table28 = layoutTable.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
        if (table28 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, table28);
        }
        Object table29 = layoutTable.getTable(ATTR_WIDGET_PADDING);
        if (table29 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_PADDING, table29);
        }
        Object table30 = layoutTable.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
        if (table30 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, table30);
        }
        Object table31 = layoutTable.getTable(ATTR_WIDGET_VEXPAND);
        if (table31 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_VEXPAND, table31);
        }
        Object table32 = layoutTable.getTable(ATTR_WIDGET_ALIGNMENT);
        if (table32 != LuaNil.nil) {
            flexWidget.setTable(ATTR_WIDGET_ALIGNMENT, table32);
        }
    }

    public final Object invoke(int id, Object arg1, Object arg2) {
        // Forwards by numeric id with no check of its own; the result is whatever the delegate
        // returns.
        return this.widget.invoke(id, arg1, arg2);
    }

    @Override
    public final void cleanup() {
        // Base cleanup runs first, then the delegate's; resetting the state to backup after
        // dropping the cache makes the next getWidget fetch a view again.
        super.cleanup();
        if (this.widget != null) {
            this.widget.cleanup();
        }
        this.cachedView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public final LuaTable convertPointFromWidget(Object point, Object target) {
        return this.widget.convertPointFromWidget(point, target);
    }

    @Override
    public final LuaTable convertPointToWidget(Object point, Object target) {
        return this.widget.convertPointToWidget(point, target);
    }

    public final void destroy() {
        this.widget.destroy();
    }

    public final void setWidgetProperty(Object key, Object value) {
        this.widget.setProperty(key, value);
    }

    @Override
    public final LuaWidget getChildWidget(String id) {
        // No child lookup is done; callers get null for any id.
        return null;
    }

    @Override
    public final ArrayList getChildWidgets() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public final String getID() {
        return this.widget.getID();
    }

    @Override
    public final LuaWidget getParent() {
        return this.widget.getParent();
    }

    @Override
    public final Hashtable getProperties() {
        return this.widget.getProperties();
    }

    @Override
    public final Object getProperty(String name) {
        return this.widget.getProperty(name);
    }

    @Override
    public final Object getTable(Object key) {
        return this.widget.getTable(key);
    }

    @Override
    public final String getType() {
        return this.widget.getType();
    }

    @Override
    public final View getWidget() {
        // Trace: after cleanup the cache is null and the state is backup, so the delegate is asked
        // for its view and the state becomes restore; later calls return the cache. If the cache
        // is null and the state is anything other than backup, null is returned without asking the
        // delegate.
        if (this.cachedView != null) {
            return this.cachedView;
        }
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            this.cachedView = this.widget.getWidget();
            this.widgetState = KONY_WIDGET_RESTORE;
        }
        return this.cachedView;
    }

    @Override
    public final int getWidth() {
        return this.widget.getWidth();
    }

    @Override
    public final void handleOrientationChange(int orientation) {
        this.widget.handleOrientationChange(orientation);
    }

    public final FlexLayoutParams getFlexParams() {
        // Returns the delegate's own flexParams object, so changes made through it reach the
        // delegate directly.
        return this.widget.flexParams;
    }

    public final void measureWidget() {
        this.widget.measureWidget();
    }

    public final void layoutWidget() {
        this.widget.layoutWidget();
    }

    public final void commitLayout() {
        this.widget.commitLayout();
    }

    public final void releaseWidget() {
        this.widget.releaseWidget();
    }

    @Override
    public final LuaWidget removeFromParent() {
        // Uses only the base class; the delegate is not told of the removal here.
        return super.removeFromParent();
    }

    @Override
    public final void setAnimation(Object animation, Object config, Object callbacks) {
        this.widget.setAnimation(animation, config, callbacks);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Only the delegate is told; the base class's setEnabled is not called.
        this.widget.setEnabled(enabled);
    }

    @Override
    public final void setFlexLayoutParams() {
        // The delegate runs first, then the base class, so the base step sees the delegate's
        // parameters already set.
        this.widget.setFlexLayoutParams();
        super.setFlexLayoutParams();
    }

    @Override
    public final void setFocus() {
        this.widget.setFocus();
    }

    @Override
    public final void setFontColor(Object[] colors) {
        this.widget.setFontColor(colors);
    }

    @Override
    public final void setHeight(int height) {
        this.widget.setHeight(height);
    }

    @Override
    public final void setParent(LuaWidget luaWidget) {
        // Both record the parent, but getParent reads only the delegate's.
        super.setParent(luaWidget);
        this.widget.setParent(luaWidget);
    }

    @Override
    public final void setTable(Object key, Object value) {
        // Stored in both the base class and the delegate, while getTable reads only the delegate.
        super.setTable(key, value);
        this.widget.setTable(key, value);
    }

    @Override
    public final void setVisibility(boolean visible) {
        this.widget.setVisibility(visible);
    }

    @Override
    public final void setVisibility(boolean visible, Object config) {
        this.widget.setVisibility(visible, config);
    }

    @Override
    public final void setWeight() {
        this.widget.setWeight();
    }

    @Override
    public final void setWidth(int width) {
        this.widget.setWidth(width);
    }

    @Override
    public final String toString() {
        // The id comes from the delegate's table; for example, an id of btn gives "UserWidget:
        // btn".
        return "UserWidget: " + this.widget.getTable(ATTR_WIDGET_ID);
    }

    public final void applyTable(Object table) {
        this.widget.applyTable(table);
    }
}
