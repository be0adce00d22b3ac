package com.solvavo.api.ui;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.FutureTask;

/**
 * A widget whose view is made by native code registered under widgetName. Its properties are set
 * on and read from that view on the UI thread.
 */
public class KonyCustomWidget extends LuaWidget {
    public static final String ATTR_WIDGET_NAME = "widgetName";

    /**
     * Makes the view of a custom widget and sets and reads its properties.
     */
    public interface Renderer {
        View createView(Context context, LuaTable properties);

        void setProperty(View view, Object key, Object value);

        Object getProperty(View view, Object key);
    }

    /**
     * Shared by all instances. Registering a name again replaces the renderer, but widgets that
     * already looked one up keep theirs.
     */
    private static final HashMap<String, Renderer> renderers = new HashMap<String, Renderer>();

    transient View customView;
    Object propertyValue;
    private transient Renderer renderer;

    public KonyCustomWidget(LuaTable properties, Hashtable extra) {
        super(properties, extra);
    }

    public static void register(String widgetName, Renderer renderer) {
        renderers.put(widgetName, renderer);
    }

    @Override
    public String getType() {
        return "CustomWidget";
    }

    private Renderer renderer() {
        if (this.renderer == null) {
            // A found renderer is cached. A null result is not cached, so a renderer registered
            // later under this name is still found.
            this.renderer = renderers.get(String.valueOf(getTable(ATTR_WIDGET_NAME)));
        }
        return this.renderer;
    }

    @Override
    public View getWidget() {
        // With no renderer for the name, no view is made and null is returned on every call.
        if (this.customView == null && renderer() != null) {
            this.customView = this.renderer.createView(KonyMain.getActContext(), this);
            this.widgetView = this.customView;
        }
        return this.customView;
    }

    /**
     * Passes a property set by the script to the view, on the UI thread.
     */
    public final void setProperty(Object key, Object value) {
        // The table is written first, so a read before the view exists returns the new value.
        super.setTable(key, value);
        if (this.customView != null) {
            KonyMain.runOnMainThread(new WidgetCallbackRunnable(this, key, value));
        }
    }

    /**
     * Reads a property from the view on the UI thread, waiting for it when called elsewhere.
     */
    public final Object readProperty(Object key) throws Exception {
        if (this.customView == null) {
            return getTable(key);
        }
        PropertyFetchRunnable fetch = new PropertyFetchRunnable(this, key);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs directly on the main thread, where waiting on a task posted to that same thread
            // would never finish.
            fetch.run();
        } else {
            FutureTask<Object> task = new FutureTask<Object>(fetch, null);
            KonyMain.runOnMainThread(task);
            // Blocks until the main thread has run the fetch, which leaves its result in
            // propertyValue. An exception from the fetch arrives here wrapped in an
            // ExecutionException.
            task.get();
        }
        return this.propertyValue;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        super.applyProperty(key, value);
        if (this.customView != null) {
            // renderer is non-null here, because getWidget sets customView only after a renderer
            // was found.
            this.renderer.setProperty(this.customView, key, value);
        }
    }

    final Object onPropertyGet(View view, Object key) {
        return this.renderer.getProperty(view, key);
    }
}
