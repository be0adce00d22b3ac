package app.animation;

import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Turns the platform gestures on a container into the script's gesture events: single and multi
 * tap, swipe, pan and fling. Handlers and their setup tables are kept by gesture id; each event
 * goes to the script handler as key0 the widget, key1 the event table, key2 the callback's extra
 * parameters.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public static final Integer SINGLE_TAP = 0;
    public static final Integer MULTI_TAP = 1;
    public static final Integer SWIPE = 2;
    public static final Integer PAN = 3;
    public static final Integer FLING = 4;

    public HashMap eventHandlers = new HashMap();
    public HashMap gestureProps = new HashMap();
    public VelocityTracker mVelocityTracker;
    private final int fingers;
    private GestureContainerWidget owner;
    private GestureCallback callback;
    /**
     * Least distance (dp) and speed (dp/s) of a fling that counts as a swipe.
     */
    private int swipeDistance = 50;
    private int swipeVelocity = 75;
    private boolean panning = false;

    public GestureListener(int fingers) {
        this.fingers = fingers;
    }

    public final void setOwner(GestureContainerWidget owner) {
        this.owner = owner;
    }

    public final void setSwipeDistance(int distance) {
        this.swipeDistance = distance;
    }

    public final void setSwipeVelocity(int velocity) {
        this.swipeVelocity = velocity;
    }

    public final void attachCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * A copy with the same handlers that reports for another widget.
     */
    public final GestureListener bindTo(GestureContainerWidget widget) {
        GestureListener copy = new GestureListener(this.fingers);
        // The maps are copied, so adding or removing handlers on one listener leaves the other
        // alone; the handlers themselves are shared. A copy starts with no pan under way.
        copy.eventHandlers = new HashMap(this.eventHandlers);
        copy.gestureProps = new HashMap(this.gestureProps);
        copy.swipeDistance = this.swipeDistance;
        copy.swipeVelocity = this.swipeVelocity;
        copy.owner = widget;
        copy.callback = this.callback;
        return copy;
    }

    private float density() {
        return KonyMain.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Posts the event of gesture id to its handler; false when none is registered.
     */
    private boolean post(Integer id, double gestureType, MotionEvent event, LuaTable extra) {
        Object handler = this.eventHandlers.get(id);
        // No handler or no owner leaves the event unclaimed.
        if (handler == null || this.owner == null) {
            return false;
        }
        LuaTable table = extra != null ? extra : new LuaTable();
        table.setTable("gestureType", gestureType);
        Object setup = this.gestureProps.get(id);
        if (setup != null) {
            table.setTable("gesturesetUpParams", setup);
        }
        float density = density();
        // Coordinates and sizes are sent in dp. Example: 300px at density 2 is 150.
        table.setTable("gestureX", (double) (event.getX() / density));
        table.setTable("gestureY", (double) (event.getY() / density));
        View view = this.owner.getWidget();
        if (view != null) {
            table.setTable("widgetWidth", (double) (view.getWidth() / density));
            table.setTable("widgetHeight", (double) (view.getHeight() / density));
        }
        // Delivered later through the main handler, not during this touch callback.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = handler;
        Bundle data = new Bundle(3);
        data.putSerializable("key0", this.owner);
        data.putSerializable("key1", table);
        data.putSerializable("key2", this.callback != null ? this.callback.getParams() : (Serializable) null);
        message.setData(data);
        KonyMain.getHandler().sendMessage(message);
        // Reported as gesture id and finger count, such as "3_1" for a one-finger pan.
        this.owner.reportUIEvent("Gesture", id + "_" + this.fingers);
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Each new touch starts outside a pan.
        this.panning = false;
        // GestureDetector delivers the rest of a gesture only when onDown returns true, so
        // listening stops while no handler is registered.
        return !this.eventHandlers.isEmpty();
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        return post(SINGLE_TAP, 1.0, event, null);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        return post(MULTI_TAP, 1.0, event, null);
    }

    /**
     * A pan reports state 1 on its first move and 2 on the next, with the distance moved (dp).
     */
    @Override
    public final boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
        // The platform may pass a null first event.
        if (start == null) {
            return false;
        }
        float density = density();
        LuaTable table = new LuaTable();
        table.setTable("gestureState", this.panning ? 2.0 : 1.0);
        // Translation is measured from the down event, not from the step distances passed in.
        table.setTable("translationX", (double) ((event.getX() - start.getX()) / density));
        table.setTable("translationY", (double) ((event.getY() - start.getY()) / density));
        this.panning = true;
        return post(PAN, 3.0, event, table);
    }

    /**
     * A fling is reported as such; when it is long and fast enough it is also a swipe, with
     * direction 1 left, 2 right, 3 up, 4 down.
     */
    @Override
    public final boolean onFling(MotionEvent start, MotionEvent event, float velocityX, float velocityY) {
        if (start == null) {
            return false;
        }
        float density = density();
        float dx = (event.getX() - start.getX()) / density;
        float dy = (event.getY() - start.getY()) / density;
        boolean handled = false;
        // A fling that ends a pan first reports that pan as state 3.
        if (this.panning) {
            LuaTable end = new LuaTable();
            end.setTable("gestureState", 3.0);
            end.setTable("translationX", (double) dx);
            end.setTable("translationY", (double) dy);
            handled = post(PAN, 3.0, event, end);
            this.panning = false;
        }
        LuaTable fling = new LuaTable();
        fling.setTable("velocityX", (double) (velocityX / density));
        fling.setTable("velocityY", (double) (velocityY / density));
        // The fling is reported whether or not it also counts as a swipe.
        handled |= post(FLING, 4.0, event, fling);
        // The longer axis decides; a tie counts as horizontal.
        boolean horizontal = Math.abs(dx) >= Math.abs(dy);
        float distance = horizontal ? Math.abs(dx) : Math.abs(dy);
        float velocity = Math.abs(horizontal ? velocityX : velocityY) / density;
        // Example: dx -120dp with velocityX -400px/s at density 2 gives 200 dp/s, past both
        // limits, so a swipe with direction 1.
        if (distance >= this.swipeDistance && velocity >= this.swipeVelocity) {
            LuaTable swipe = new LuaTable();
            swipe.setTable("swipeDirection", horizontal ? (dx < 0 ? 1.0 : 2.0) : (dy < 0 ? 3.0 : 4.0));
            handled |= post(SWIPE, 2.0, event, swipe);
        }
        // True when any of the events above was posted.
        return handled;
    }
}
