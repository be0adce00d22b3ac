package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The script's image gallery (kony.ui.ImageGallery): the images of data (a list of URLs or image
 * names) in a gallery of viewType (see ViewFactory). Tapping an image calls onSelection; stepping
 * past the first or last image calls onNavigation with "prev" or "next". The selected index the
 * view reports is kept in the widget's table.
 */
public class PrevNextWidget extends LuaWidget implements StateSink {
    public static final String ATTR_ON_CLICK = "onSelection";
    public static final String ATTR_ON_NAVIGATION = "onNavigation";
    public static final String ATTR_DATA = "data";
    public static final String ATTR_VIEW_TYPE = "viewType";
    public static final String ATTR_SELECTED_INDEX = "selectedIndex";

    /**
     * Stays LuaNil.nil, not null, when no onNavigation is set; getWidget compares against it to
     * decide wrapping.
     */
    Object navigationCallback = LuaNil.nil;
    /**
     * Built once by getWidget and then reused; transient, so it is left out when the widget is
     * serialized.
     */
    transient ContainerApi view;

    public PrevNextWidget(LuaTable properties, Hashtable extra) {
        super(properties, extra);
    }

    @Override
    public String getType() {
        return "ImageGallery";
    }

    ContainerApi createView(Context context) {
        Object type = getTable(ATTR_VIEW_TYPE);
        // A viewType that is not a number falls back to the plain type; a double such as 2.0
        // becomes 2.
        return ViewFactory.createView(context, type instanceof Double ? ((Double) type).intValue() : ViewFactory.TYPE_PLAIN);
    }

    View.OnClickListener createClickListener() {
        return new PrevNextClickListener(this);
    }

    StripEventListener createNavigationListener() {
        return new PrevNextListener(this);
    }

    @Override
    public View getWidget() {
        if (this.view == null) {
            // Read before the view is built, since the wrap flags below depend on it.
            this.navigationCallback = getTable(ATTR_ON_NAVIGATION);
            this.view = createView(KonyMain.getActContext());
            Object data = getTable(ATTR_DATA);
            if (data instanceof LuaTable) {
                // Each entry goes in as its string form, so a number entry such as 3.0 becomes
                // "3.0".
                for (Object image : ((LuaTable) data).list) {
                    this.view.setItemText(String.valueOf(image), null);
                }
            }
            this.view.refresh();
            if (this.view instanceof ListBase) {
                ((ListBase) this.view).attachToWrapper();
            }
            this.view.setClickListener(createClickListener());
            this.view.addChild(this);
            if (this.view instanceof StripActions) {
                // With an onNavigation callback, stepping past either end is reported.
                boolean wrap = this.navigationCallback != LuaNil.nil;
                ((StripActions) this.view).setWrapAtStart(wrap);
                ((StripActions) this.view).setWrapAtEnd(wrap);
                ((StripActions) this.view).setSelectionListener(createNavigationListener());
                ((StripActions) this.view).buildLayout();
            }
            Object selected = getTable(ATTR_SELECTED_INDEX);
            if (selected instanceof Double) {
                this.view.setMarginTop(((Double) selected).intValue());
            }
            this.widgetView = this.view.getView();
        }
        // Later calls return the same view; the table is not read again.
        return this.widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        super.applyProperty(key, value);
        if (ATTR_ON_NAVIGATION.equals(key)) {
            // Keeps the cached callback in step with the table after getWidget has read it.
            this.navigationCallback = value;
        }
    }

    /**
     * The view's report of its state, such as the selected index.
     */
    @Override
    public final void updateState(Object key, Object value) {
        // Final, so subclasses such as PrevNextPanel store the view's reported state the same way.
        super.setTable(key, value);
    }
}
