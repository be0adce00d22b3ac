/*
 * Keeps an ordered list of child widgets and builds a FlexContainer view for them on demand,
 * wrapped in a scroll view when the scrolling flag is set. Property writes go into the widget's
 * table first. They reach the view only after getWidget has built it and moved the state from
 * BACKUP to RESTORE. Inserts and removals change the children list under its lock at once, then
 * refreshViews reorders the views on the main thread through syncViews. releaseWidget drops the
 * views and returns to BACKUP, so the next getWidget builds everything again from the stored
 * table.
 */
package app.animation;

import android.os.Looper;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * The script's FlexContainer and FlexScrollContainer: a widget whose view is a FlexContainer that
 * places the children's views by their flex attributes. The child list changes at once; the views
 * follow on the UI thread.
 */
public class FlexWidget extends GestureContainerWidget {
    /**
     * Table keys read when the view is built or a property changes; layoutType and scrollDirection
     * are coerced to numbers, and contentWidth, contentHeight and the offset coordinates are
     * parsed as flex dimensions.
     */
    public static final String ATTR_LAYOUT_TYPE = "layoutType";
    public static final String ATTR_DEFAULT_UNIT = "defaultUnitSize";
    public static final String ATTR_CLIP_BOUNDS = "clipBounds";
    public static final String ATTR_SCROLL_DIRECTION = "scrollDirection";
    public static final String ATTR_CONTENT_WIDTH = "contentWidth";
    public static final String ATTR_CONTENT_HEIGHT = "contentHeight";
    private static final String INIT_KEY = "init";

    /**
     * Stays null until getWidget builds it and again after releaseWidget, so every method that
     * touches the view checks it first.
     */
    public transient FlexContainer contentView;
    private boolean scrolling;

    /**
     * A FlexScrollContainer when scrolling is true.
     */
    public FlexWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties, boolean scrolling) {
        this.scrolling = scrolling;
        init(properties, layoutProperties, platformProperties);
        // A widget created without isVisible counts as visible; super.setTable stores the value
        // without the update posting done by this class's setTable.
        if (getTable(ATTR_WIDGET_ISVISIBLE) == LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }
    }

    @Override
    public String getType() {
        return this.scrolling ? "kony.ui.FlexScrollContainer" : "kony.ui.FlexContainer";
    }

    @Override
    public boolean isScrollable() {
        return this.scrolling;
    }

    @Override
    public View getWidget() {
        // The built view is reused; a second call returns the same instance.
        if (this.widgetView != null) {
            return this.widgetView;
        }
        // Outside BACKUP with no view there is nothing to build from, so the caller gets null.
        if (this.widgetState != KONY_WIDGET_BACKUP) {
            return null;
        }
        this.contentView = new FlexContainer(KonyMain.getActContext());
        setFlexLayoutParams();
        this.contentView.setTouchListener(this.flexParams);
        // A missing or non-coercible layoutType falls back to 1; a non-null result is cast to
        // Double, so coerceType must return a Double here.
        Object layoutType = LuaValues.coerceType(getTable(ATTR_LAYOUT_TYPE), 1);
        this.contentView.setRowSpacing(layoutType != null ? ((Double) layoutType).intValue() : 1);
        this.contentView.setDuration(getDefaultUnitSize());
        Object clip = getTable(ATTR_CLIP_BOUNDS);
        if (clip instanceof Boolean) {
            this.contentView.setClipEnabled(((Boolean) clip).booleanValue());
        }
        // The content size and scroll direction (default 2) are read only for the scrolling
        // variant.
        if (this.scrolling) {
            this.flexParams.contentWidth = FlexUnits.parseDimension(getTable(ATTR_CONTENT_WIDTH));
            this.flexParams.contentHeight = FlexUnits.parseDimension(getTable(ATTR_CONTENT_HEIGHT));
            Object direction = LuaValues.coerceType(getTable(ATTR_SCROLL_DIRECTION), 1);
            this.contentView.setLocked(true);
            this.contentView.setColumnSpacing(direction != null ? ((Double) direction).intValue() : 2);
            // From here widgetView is the scroll view around contentView: layout params and alpha
            // go on widgetView, background and visibility go on contentView.
            this.widgetView = this.contentView.getScrollView();
        } else {
            this.widgetView = this.contentView;
        }
        this.widgetView.setLayoutParams(this.flexParams);
        Object background = getTable(ATTR_WIDGET_BACKGROUND_COLOR);
        if (background != LuaNil.nil) {
            this.contentView.setBackgroundColor(com.solvavo.api.ui.ColorUtils.parseColor(background));
        }
        Object visible = getTable(ATTR_WIDGET_ISVISIBLE);
        if (visible instanceof Boolean) {
            this.contentView.applyVisibility(toVisibility(((Boolean) visible).booleanValue()));
        }
        this.widgetView.setAlpha(getOpacity());
        // RESTORE is set before the children are added, so setTable calls made from now on post
        // updates and refreshViews syncs views instead of returning early.
        this.widgetState = KONY_WIDGET_RESTORE;
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget child = (LuaWidget) this.children.get(i);
            // childView detaches each child's view from any earlier parent, since a View can be
            // attached to only one parent.
            this.contentView.addChildWithParams(childView(child), child.flexParams);
        }
        // attachGestureDetector does nothing while contentView is null, so detectors registered
        // before the build are replayed here from gestureTrackers.
        attachTrackers();
        setWidgetEvents();
        return this.widgetView;
    }

    /**
     * Attaches the gesture detectors registered before the view existed.
     */
    private void attachTrackers() {
        for (int i = 0; i < this.gestureTrackers.size(); i++) {
            android.util.SparseArray handlers = (android.util.SparseArray) this.gestureTrackers.valueAt(i);
            for (int j = 0; j < handlers.size(); j++) {
                com.solvavo.api.ui.GestureHandler handler = (com.solvavo.api.ui.GestureHandler) handlers.valueAt(j);
                attachGestureDetector(handler.detector, handler.gestureType);
            }
        }
    }

    /**
     * The child's view with its flex layout parameters, taken out of a previous container.
     */
    private static View childView(LuaWidget child) {
        View view = child.getWidget();
        // Refreshes child.flexParams so the caller gets current layout parameters along with the
        // view.
        child.setFlexLayoutParams();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void setTable(Object key, Object value) {
        // The value is always stored; the view is updated only once it exists, and until then
        // getWidget picks the stored value up when it builds.
        super.setTable(key, value);
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            postPropertyUpdate(key, value);
        }
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // With no view the call is a no-op; on the invokeWithArgs path without storing, the change
        // is then lost.
        if (this.contentView == null) {
            return;
        }
        if (ATTR_WIDGET_BACKGROUND_COLOR.equals(key)) {
            if (value != null && value != LuaNil.nil) {
                this.contentView.setBackgroundColor(com.solvavo.api.ui.ColorUtils.parseColor(value));
            }
        } else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
            if (value instanceof Boolean) {
                this.contentView.applyVisibility(toVisibility(((Boolean) value).booleanValue()));
            }
        } else if (ATTR_LAYOUT_TYPE.equals(key)) {
            // Unlike getWidget, a layoutType that coerces to null leaves the current value in
            // place instead of resetting it to 1.
            Object layoutType = LuaValues.coerceType(value, 1);
            if (layoutType != null) {
                this.contentView.setRowSpacing(((Double) layoutType).intValue());
                this.contentView.requestLayout();
            }
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        // Bypasses this class's setTable so the visibility is applied directly here rather than
        // through a posted update.
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
        if (this.contentView != null) {
            this.contentView.applyVisibility(toVisibility(visible));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.contentView != null) {
            this.contentView.setEnabled(enabled);
        }
    }

    public final void setDefaultUnit(Object unit) {
        // Stored without posting; with a view present, the new size is pushed to the container and
        // the children are re-synced.
        super.setTable(ATTR_DEFAULT_UNIT, unit);
        if (this.contentView != null) {
            this.contentView.setDuration(getDefaultUnitSize());
            refreshViews();
        }
    }

    /**
     * add(container, child1, child2, ...): the arguments after the first are appended.
     */
    public final void add(Object[] args) {
        // args[0] is the container itself, so appending starts at index 1; the views are re-synced
        // once, after all the inserts.
        for (int i = 1; i < args.length; i++) {
            insertChild((LuaWidget) args[i], this.children.size());
        }
        refreshViews();
    }

    /**
     * An index past the end appends; a negative index inserts at the start.
     */
    public final void addAt(Object widget, int index) {
        // Clamped to 0..size: with 3 children, index 10 becomes 3 (append) and index -5 becomes 0.
        insertChild((LuaWidget) widget, Math.max(0, Math.min(index, this.children.size())));
        refreshViews();
    }

    private void insertChild(LuaWidget child, int index) {
        // The parent is read before the lock because it decides whether the child leaves another
        // container or moves within this one.
        LuaWidget oldParent = child.getParent();
        synchronized (this.children) {
            // A child of another FlexWidget is removed from that one's list first, so one widget
            // never sits in two lists.
            if (oldParent instanceof FlexWidget && oldParent != this) {
                ((FlexWidget) oldParent).removeTracker(child);
            } else if (this.children.contains(child)) {
                // Moving within this list: with [A,B,C], insertChild(A,3) removes A to give [B,C],
                // clamps the index to 2 and yields [B,C,A].
                this.children.remove(child);
                index = Math.min(index, this.children.size());
            }
            this.children.add(index, child);
        }
        child.setParent(this);
        // A child with an ID is also reachable as a table entry of the container under that ID.
        if (child.getID() != null) {
            super.setTable(child.getID(), child);
        }
    }

    /**
     * Removes the child from the list; its view goes in onRestore.
     */
    @Override
    protected void removeTracker(Object key) {
        // Only the list changes here; the stale view is removed by the next syncViews.
        boolean removed;
        synchronized (this.children) {
            removed = this.children.remove(key);
        }
        if (removed) {
            LuaWidget child = (LuaWidget) key;
            // The ID entry is cleared only while it still maps to this child, so a different
            // widget that took the same ID keeps its entry.
            if (child.getID() != null && getTable(child.getID()) == child) {
                super.setTable(child.getID(), null);
            }
            // Sets the field directly rather than calling setParent.
            child.parentWidget = null;
        }
    }

    @Override
    protected void onRestore(Object key, Object value) {
        // Any restore notification re-syncs the views with the whole child list; key and value are
        // not used.
        syncViews();
    }

    /**
     * Returns {removed child}, or null for an index outside the list.
     */
    public final Object[] removeAt(int index) {
        // A null return tells the script that the index was out of range and nothing changed.
        if (index < 0 || index >= this.children.size()) {
            return null;
        }
        LuaWidget child = (LuaWidget) this.children.get(index);
        removeWidget(child, null);
        return new Object[] { child };
    }

    /**
     * Puts the widget at index in place of the child there; returns {replaced child}.
     */
    public final Object[] replaceAt(Object widget, int index) {
        if (index < 0 || index >= this.children.size()) {
            return null;
        }
        LuaWidget old = (LuaWidget) this.children.get(index);
        // The old child leaves first, so the new widget lands at the same index through
        // insertChild.
        removeTracker(old);
        insertChild((LuaWidget) widget, index);
        refreshViews();
        return new Object[] { old };
    }

    public final void removeAll() {
        // Always removes the head until the list is empty; one refresh follows at the end.
        while (!this.children.isEmpty()) {
            removeTracker(this.children.get(0));
        }
        refreshViews();
    }

    /**
     * Returns {table of the children in order}.
     */
    public final Object[] getWidgets() {
        LuaTable table = new LuaTable();
        for (int i = 0; i < this.children.size(); i++) {
            table.add(this.children.get(i));
        }
        return new Object[] { table };
    }

    @Override
    public ArrayList getChildWidgets() {
        // Returns the same list instance that the insert and remove methods lock and change, not a
        // copy.
        return this.children;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget child = (LuaWidget) this.children.get(i);
            if (id.equals(child.getID())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Brings the views in line with the child list, on the UI thread.
     */
    private void refreshViews() {
        // Before the view exists there is nothing to sync; getWidget adds the children when it
        // builds.
        if (this.widgetState != KONY_WIDGET_RESTORE) {
            return;
        }
        // Views may be touched only on the main thread, so calls from other threads are posted as
        // a ViewSyncTask.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            syncViews();
        } else {
            KonyMain.runOnMainThread(new ViewSyncTask(this));
        }
    }

    final void syncViews() {
        if (this.contentView == null) {
            return;
        }
        ArrayList kids;
        // Works on a snapshot taken under the lock so that list changes made while it runs do not
        // disturb the loops.
        synchronized (this.children) {
            kids = new ArrayList(this.children);
        }
        // Calling getWidget here builds views for children that have none yet.
        ArrayList wanted = new ArrayList();
        for (int i = 0; i < kids.size(); i++) {
            wanted.add(((LuaWidget) kids.get(i)).getWidget());
        }
        // Walks backwards so that removing a view does not shift the indices still to be visited.
        for (int i = this.contentView.getChildCount() - 1; i >= 0; i--) {
            View view = this.contentView.getChildAt(i);
            if (!wanted.contains(view)) {
                this.contentView.removeChildView(view);
            }
        }
        // Puts each wanted view at its index: with views [vB,vA] and wanted [vA,vB], i=0 finds vB,
        // detaches vA and inserts it at 0, giving [vA,vB], and i=1 then matches.
        for (int i = 0; i < kids.size(); i++) {
            LuaWidget child = (LuaWidget) kids.get(i);
            View view = (View) wanted.get(i);
            if (this.contentView.getChildAt(i) != view) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                child.setFlexLayoutParams();
                this.contentView.addChildAt(view, i, child.flexParams);
            }
        }
        this.contentView.requestLayout();
    }

    /**
     * Reads every child's flex attributes again and lays the container out.
     */
    public final void forceLayout() {
        // Each child's parameters are read again even when no view exists; the layout request
        // needs the view.
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget child = (LuaWidget) this.children.get(i);
            child.setWidgetParams();
        }
        if (this.contentView != null) {
            this.contentView.requestLayout();
        }
    }

    public final void scrollToBeginning(int axis) {
        if (this.contentView != null) {
            this.contentView.scrollHorizontally(axis);
        }
    }

    public final void scrollToEnd(int axis) {
        if (this.contentView != null) {
            this.contentView.scrollVertically(axis);
        }
    }

    public final void scrollToWidget(Object widget, Object animate) {
        if (this.contentView != null && widget instanceof LuaWidget) {
            // Animation happens only when animate is exactly Boolean.TRUE; any other value scrolls
            // without it.
            this.contentView.scrollToChild(((LuaWidget) widget).getWidget(), Boolean.TRUE.equals(animate));
        }
    }

    /**
     * offset is {x, y} in flex units.
     */
    public final void setContentOffset(Object offset, Object animate) {
        // The table is read through its "x" and "y" keys, each parsed as a flex dimension.
        if (this.contentView != null && offset instanceof LuaTable) {
            LuaTable table = (LuaTable) offset;
            this.contentView.animateScroll(FlexUnits.parseDimension(table.getTable("x")), FlexUnits.parseDimension(table.getTable("y")),
                    Boolean.TRUE.equals(animate));
        }
    }

    /**
     * executeOnParent(widget, functionName, args...): runs the named function of the widget's
     * parent with the remaining arguments.
     */
    public static void executeOnParent(Object[] args) {
        // args[0] is the widget and args[1] the function name looked up in its parent's table; a
        // missing parent counts as no function.
        LuaWidget parent = ((LuaWidget) args[0]).getParent();
        Object function = parent != null ? parent.getTable(args[1]) : LuaNil.nil;
        if (!(function instanceof Function)) {
            throw new LuaError(100, "Error", "executeOnParent: no function " + args[1] + " on the parent");
        }
        // The rest are passed on: with five arguments, the three from index 2 onward become the
        // call's parameters.
        Object[] params = new Object[args.length - 2];
        System.arraycopy(args, 2, params, 0, params.length);
        try {
            ((Function) function).execute(params);
        } catch (LuaError e) {
            // Script errors pass through unchanged so their own code is kept; any other exception
            // is wrapped with code 605.
            throw e;
        } catch (Exception e) {
            throw new LuaError("Error in executeOnParent: " + e.getMessage(), 605);
        }
    }

    /**
     * setGestureRecognizer: returns the id of the registered gesture.
     */
    public final Object invoke(int gestureType, Object properties, Object callback) {
        // The returned id is the handle that applyTable takes to remove the gesture again.
        return registerGesture(gestureType, properties, callback);
    }

    /**
     * removeGestureRecognizer with the id invoke returned.
     */
    public final void applyTable(Object gestureId) {
        releaseTracker(gestureId);
    }

    @Override
    public void attachGestureDetector(GestureDetector detector, int gestureType) {
        // Without a view the detector is not attached here; attachTrackers attaches the registered
        // ones when getWidget builds the view.
        if (this.contentView != null) {
            this.contentView.addGestureDetector(detector, gestureType);
        }
    }

    @Override
    public void attachScaleDetector(ScaleGestureDetector detector, int gestureType) {
        if (this.contentView != null) {
            this.contentView.addScaleDetector(detector, gestureType);
        }
    }

    @Override
    public void detachGestureDetector(GestureDetector detector, int gestureType) {
        if (this.contentView != null) {
            this.contentView.removeGestureDetector(detector, gestureType);
        }
    }

    @Override
    public void detachScaleDetector(ScaleGestureDetector detector, int gestureType) {
        if (this.contentView != null) {
            this.contentView.removeScaleDetector(detector, gestureType);
        }
    }

    /**
     * param is {key, value}: the property is stored when shouldUpdateKey is set, else only
     * applied to the view.
     */
    @Override
    public void invokeWithArgs(Object[] param, boolean shouldUpdateKey) {
        // Storing goes through setTable, which also posts the update once the view exists;
        // otherwise only the view changes.
        if (shouldUpdateKey) {
            setTable(param[0], param[1]);
        } else {
            applyProperty(param[0], param[1]);
        }
    }

    /**
     * A copy of this template, with copies of its children, that belongs to comp.
     */
    @Override
    public LuaWidget wrapWidget(LuaWidget comp) {
        // The owner is set straight on the field, after the clone has been built with copies of
        // the children.
        FlexWidget copy = (FlexWidget) createClone();
        copy.parentWidget = comp;
        return copy;
    }

    @Override
    public LuaWidget createClone() {
        // Starts from empty tables, then copies this widget's properties; the flag carries the
        // scrolling variant over.
        FlexWidget copy = new FlexWidget(null, null, null, this.scrolling);
        copy.copyProperties(this);
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget child = ((LuaWidget) this.children.get(i)).createClone();
            // Children whose clone is null are skipped; the rest are appended in order, so the
            // copy becomes their parent and their IDs are registered on it.
            if (child != null) {
                copy.insertChild(child, copy.children.size());
            }
        }
        return copy;
    }

    public final void setProperty(Object key, Object value) {
        setTable(key, value);
    }

    /**
     * Runs the component's init callback with the widget.
     */
    public final void init() {
        // The callback is stored under the "init" key and is posted with this widget as its only
        // argument.
        Object callback = getTable(INIT_KEY);
        if (callback instanceof Function) {
            postCallback((Function) callback, new java.io.Serializable[] { this });
        }
    }

    public final void destroy() {
        cleanup();
    }

    @Override
    public void releaseResources() {
        // Only the children release resources; this container holds none of its own to release
        // here.
        for (int i = 0; i < this.children.size(); i++) {
            ((LuaWidget) this.children.get(i)).releaseResources();
        }
    }

    public final void measureWidget() {
        setFlexLayoutParams();
    }

    public final void layoutWidget() {
        forceLayout();
    }

    public final void commitLayout() {
        if (this.widgetView != null) {
            this.widgetView.invalidate();
        }
    }

    /**
     * Drops the views; the next getWidget builds them again.
     */
    public final void releaseWidget() {
        // Only nested FlexWidgets are released here; other children keep their views.
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget child = (LuaWidget) this.children.get(i);
            if (child instanceof FlexWidget) {
                ((FlexWidget) child).releaseWidget();
            }
        }
        if (this.contentView != null) {
            this.contentView.cleanup();
        }
        this.contentView = null;
        this.widgetView = null;
        // Returning to BACKUP is what lets the next getWidget build the views again.
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        for (int i = 0; i < this.children.size(); i++) {
            ((LuaWidget) this.children.get(i)).cleanup();
        }
        // Runs after the children's cleanup, so nested FlexWidgets are released a second time
        // through this recursion.
        releaseWidget();
    }

    @Override
    public String toString() {
        return getType() + ": " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * Runs syncViews on the UI thread.
     */
    private static final class ViewSyncTask implements Runnable {
        /**
         * The task holds the widget and calls syncViews on it when the main thread runs it.
         */
        private final FlexWidget owner;

        ViewSyncTask(FlexWidget owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            this.owner.syncViews();
        }
    }
}
