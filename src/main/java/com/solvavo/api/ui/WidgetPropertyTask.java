package com.solvavo.api.ui;

import app.animation.ObjectPool;
import app.animation.PooledRunnable;

/**
 * Pooled task that applies a property value to a widget
 */
public final class WidgetPropertyTask extends PooledRunnable {

    private static final ObjectPool POOL = new ObjectPool();
    
    private LuaWidget widget;
    
    private Object key;
    
    private Object value;
    
    private WidgetPropertyTask() {}
    
    /**
     * Acquire this Widget task from the Pool, Do the mutation work here rather than in the constructor
     * so we can pool and allocation for this Object
     */
    public static WidgetPropertyTask obtain(LuaWidget widget, Object key, Object value) {
        // Reuses a pooled instance when one exists, or allocates a new one.
        WidgetPropertyTask widgetTask = (WidgetPropertyTask) POOL.acquire();
        if(widgetTask == null) {
            widgetTask = new WidgetPropertyTask();
        }
        widgetTask.widget = widget;
        widgetTask.key = key;
        widgetTask.value = value;
        return widgetTask;
    }
    
    @Override
    public final void reset() {
        key = null;
        value = null;
        widget = null;
    }

    @Override
    public final void run() {
       // The task goes back to the pool right after it runs; it must not be posted or run again.
       widget.applyProperty(key, value);
       POOL.release(this);
    }
}
