/*
 * Turns Android pinch-scale detector callbacks into Lua event tables and posts each one to the
 * KonyMain handler, but only while a handler is stored under SCALE_TYPE in startHandlers. The
 * begin, update and end callbacks each build a table with gestureType 6, the focus point, the
 * widget's size, gestureState 1, 2 or 3 and a scale value. Each then sends a Message with what 1,
 * the handler as obj, and the widget, table and callback params under key0 to key2. onScaleBegin
 * must run first because it records the span that later scale ratios divide by, and setWidget must
 * be called before any gesture arrives.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;

public final class GestureScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    /**
     * Key under which both the Lua handler and its setup table are stored; 6 is also the
     * gestureType written into every event table.
     */
    public static final Integer SCALE_TYPE = 6;

    /**
     * Optional source of the extra serializable params sent under key2; while unset, key2 carries
     * null.
     */
    private GestureCallback callback;
    /**
     * Set by the first reported onScale of a gesture and cleared in onScaleEnd; while continuous
     * events are off it suppresses every later update of that gesture.
     */
    private boolean scaleActive;
    private int gestureId;
    private LuaWidget widget;
    /**
     * Focus span captured in onScaleBegin; onScale and onScaleEnd report currentSpan divided by
     * it, so a pinch growing from 200 to 300 pixels reports scale 1.5.
     */
    private float initialSpan;
    /**
     * Setup tables keyed by gesture type; the SCALE_TYPE entry is echoed as gesturesetUpParams and
     * may carry a continuousEvents flag.
     */
    public HashMap paramsMap;
    /**
     * Handlers keyed by gesture type; the SCALE_TYPE entry both switches every callback on and
     * becomes the obj of each posted Message.
     */
    public HashMap startHandlers;

    public GestureScaleListener(final int gestureId) {
        startHandlers = new HashMap();
        paramsMap = new HashMap();
        widget = null;
        this.gestureId = 0;
        scaleActive = false;
        this.gestureId = gestureId;
    }

    public final void setCallback(final GestureCallback gestureCallback) {
        callback = gestureCallback;
    }

    /**
     * Builds a listener for another widget with the same gestureId and new maps holding the same
     * entries, so later puts on one listener's maps leave the other's alone; the callback, span
     * and active flag start fresh.
     */
    public final GestureScaleListener copyFor(final LuaWidget widget) {
        GestureScaleListener gestureScaleListener = new GestureScaleListener(gestureId);
        gestureScaleListener.startHandlers = new HashMap(startHandlers);
        gestureScaleListener.paramsMap = new HashMap(paramsMap);
        gestureScaleListener.setWidget(widget);
        return gestureScaleListener;
    }

    public final void setWidget(final LuaWidget widget) {
        this.widget = widget;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        boolean handled = false;
        if (startHandlers.get(SCALE_TYPE) != null) {
            final LuaTable luaTable = (LuaTable) paramsMap.get(SCALE_TYPE);
            Boolean continuousEvents = null;
            // A missing setup table or a nil continuousEvents entry leaves the flag null, which
            // counts as off.
            if (luaTable != null && luaTable.getTable("continuousEvents") != LuaNil.nil) {
                continuousEvents = (Boolean) luaTable.getTable("continuousEvents");
            }
            // Without continuous events only the first scale update of a gesture is reported
            if (continuousEvents == null || !continuousEvents) {
                // A suppressed update still returns true, so the detector treats it as handled
                // instead of accumulating movement.
                if (scaleActive) {
                    handled = true;
                    return handled;
                }
                scaleActive = true;
            }
            LuaTable eventTable = new LuaTable();
            eventTable.setTable("gestureType", 6.0);
            eventTable.setTable("gesturesetUpParams", luaTable);
            eventTable.setTable("gestureX", (double) scaleGestureDetector.getFocusX());
            eventTable.setTable("gestureY", (double) scaleGestureDetector.getFocusY());
            // Dereferences the widget set through setWidget; its current pixel width and height
            // travel with the focus point.
            final View widget = this.widget.getWidget();
            eventTable.setTable("widgetWidth", (double) widget.getWidth());
            eventTable.setTable("widgetHeight", (double) widget.getHeight());
            eventTable.setTable("gestureState", 2.0);
            eventTable.setTable("scale", (double) (scaleGestureDetector.getCurrentSpan() / this.initialSpan));
            Serializable params = null;
            if (callback != null) {
                params = callback.getParams();
            }
            // The receiving handler gets the Lua handler as obj and the widget, event table and
            // params from the Bundle under key0, key1 and key2.
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = startHandlers.get(SCALE_TYPE);
            final Bundle data = new Bundle(1);
            data.putSerializable("key0", this.widget);
            data.putSerializable("key1", eventTable);
            data.putSerializable("key2", params);
            message.setData(data);
            KonyMain.getHandler().sendMessage(message);
            // Tag has the form SCALE_<gestureId>, for example SCALE_3 when gestureId is 3.
            this.widget.reportUIEvent("Gesture", "SCALE_" + gestureId);
            handled = true;
        }
        // False means no scale handler is registered, so the detector is told the update went
        // unhandled.
        return handled;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
        // Returning false here, when no handler is registered, makes the detector ignore the rest
        // of this gesture.
        boolean handled = false;
        if (startHandlers.get(SCALE_TYPE) != null) {
            final LuaTable starttable = new LuaTable();
            starttable.setTable("gestureType", 6.0);
            final Object value = paramsMap.get(SCALE_TYPE);
            if (value != null || value != LuaNil.nil) {
                starttable.setTable("gesturesetUpParams", value);
            }
            starttable.setTable("gestureX", (double) scaleGestureDetector.getFocusX());
            starttable.setTable("gestureY", (double) scaleGestureDetector.getFocusY());
            final View widget = this.widget.getWidget();
            starttable.setTable("widgetWidth", (double) widget.getWidth());
            starttable.setTable("widgetHeight", (double) widget.getHeight());
            starttable.setTable("gestureState", 1.0);
            // Recorded before any update arrives; it is the denominator for every later scale
            // value in this gesture.
            initialSpan = scaleGestureDetector.getCurrentSpan();
            // The begin event reports the detector's frame-to-frame scale factor rather than a
            // span ratio.
            starttable.setTable("scale", (double) scaleGestureDetector.getScaleFactor());
            Serializable params = null;
            if (callback != null) {
                params = callback.getParams();
            }
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = startHandlers.get(SCALE_TYPE);
            final Bundle data = new Bundle(1);
            data.putSerializable("key0", this.widget);
            data.putSerializable("key1", starttable);
            data.putSerializable("key2", params);
            message.setData(data);
            KonyMain.getHandler().sendMessage(message);
            this.widget.reportUIEvent("Gesture", "SCALEBEGIN_" + gestureId);
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
        // The end event is sent with state 3 whether or not earlier updates were suppressed.
        if (startHandlers.get(SCALE_TYPE) != null) {
            final LuaTable starttable = new LuaTable();
            starttable.setTable("gestureType", 6.0);
            final Object value = paramsMap.get(SCALE_TYPE);
            if (value != null || value != LuaNil.nil) {
                starttable.setTable("gesturesetUpParams", value);
            }
            starttable.setTable("gestureX", (double) scaleGestureDetector.getFocusX());
            starttable.setTable("gestureY", (double) scaleGestureDetector.getFocusY());
            final View widget = this.widget.getWidget();
            starttable.setTable("widgetWidth", (double) widget.getWidth());
            starttable.setTable("widgetHeight", (double) widget.getHeight());
            starttable.setTable("gestureState", 3.0);
            starttable.setTable("scale", (double) (scaleGestureDetector.getCurrentSpan() / this.initialSpan));
            Serializable params = null;
            if (callback != null) {
                params = callback.getParams();
            }
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = startHandlers.get(SCALE_TYPE);
            final Bundle data = new Bundle(1);
            data.putSerializable("key0", this.widget);
            data.putSerializable("key1", starttable);
            data.putSerializable("key2", params);
            message.setData(data);
            KonyMain.getHandler().sendMessage(message);
            this.widget.reportUIEvent("Gesture", "SCALEEND_" + gestureId);
            // Clearing the flag lets the first update of the next gesture be reported again.
            scaleActive = false;
        }
    }
}
