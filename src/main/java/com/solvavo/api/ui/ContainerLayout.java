/*
 * A LinearLayout container that collects its own layout params, background, padding,
 * accessibility, context menu and touch handling through setters, then applies them. Width,
 * height, weight, margin and gravity setters edit childLayoutParams, which applyLayout sets on the
 * view once. Background specs build drawables that updateBackground combines with a provider
 * drawable, a focused state and padding, so specs must be set before it runs. Gesture and scale
 * detectors are kept per action key and fed from both onInterceptTouchEvent and onTouchEvent, and
 * the container takes over a touch that moves past the touch slop. When horizontal, a size change
 * queues an idle handler that passes the inner height to children, and cleanup cancels a
 * background load and releases drawables and children.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.animation.BackgroundProvider;
import app.animation.GeoUtils;
import app.animation.ImageLoadTask;
import app.animation.ListConfig;
import app.animation.PaddedDrawable;

import com.solvavo.android.KonyMain;
import com.solvavo.api.AppSettings;
import com.solvavo.vm.LuaNil;

import java.util.Iterator;
import java.util.Vector;

public class ContainerLayout extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, BoxContainer {
    /**
     * Gravity values match Android Gravity constants: 3 is LEFT, 5 is RIGHT and 17 is CENTER.
     * Orientation 0 is horizontal and 1 is vertical, as in LinearLayout.
     */
    public static int HORIZONTAL = 0, VERTICAL = 1, GRAVITY_LEFT = 3, GRAVITY_RIGHT = 5, GRAVITY_CENTER = 17;
    private WidgetStyle backgroundSpec = null, focusedSpec = null;
    /**
     * Despite the name, these are the layout params this container sets on itself in applyLayout.
     * Width, height, weight, margin and gravity setters edit this object, so changes made before
     * applyLayout take effect together.
     */
    private LinearLayout.LayoutParams childLayoutParams = null;
    private Rect paddingRect = null;
    /**
     * Each map goes from an action key to an inner SparseArray of detectors. An action key is
     * dropped once its inner array is empty, so size() counts only keys that still hold detectors.
     */
    private SparseArray gestureDetectors = new SparseArray(), scaleDetectors = new SparseArray();
    /**
     * Both helpers hold this container: the idle handler spreads the inner height to children, and
     * the runnable requests a layout.
     */
    private MessageQueue.IdleHandler idleHandler = new IdleLayoutHandler(this);
    private Runnable layoutRunnable = new LayoutRequester(this);
    /**
     * Package-visible so BackgroundLoadCallback can store a remotely loaded image here before it
     * calls updateBackground.
     */
    Drawable backgroundDrawable;
    /**
     * Guards applyLayout, so background and params are applied only on its first call.
     */
    boolean layoutApplied = false;
    private Drawable focusedDrawable;
    private ImageLoadTask backgroundTask;
    private BackgroundProvider backgroundProvider;
    private boolean heightFixed = false, widthFixed = false;
    protected float percentage;
    private GeoUtils percentageAdherer;
    protected boolean adherePercentageStrictly;
    private Vector menuItems = null;
    private MenuItemClickHandler menuListener = null;
    /**
     * Scaled touch slop in pixels, read once in the constructor. Movement beyond it makes
     * onInterceptTouchEvent take over the touch.
     */
    private int touchSlop;
    /**
     * Position of the last down or pointer-down, moved forward only when an intercept fires, so
     * the slop is measured from where the gesture started.
     */
    private float lastTouchY, lastTouchX;

    public ContainerLayout(Context context) {
        super(context);
        // The default params are MATCH_PARENT width (-1) and WRAP_CONTENT height (-2). Gravity
        // starts at LEFT and baseline alignment is turned off.
        super.setBaselineAligned(false);
        childLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        super.setGravity(GRAVITY_LEFT);
        setDrawingCacheEnabled(false);
        touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    public static void onCreateStart() {
    }

    public static void onCreateEnd() {
    }

    /**
     * A view that already has a parent cannot be added to another, so the add methods detach it
     * first. This also lets a child be moved within this container.
     */
    private static void removeFromParent(View view) {
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
    }

    /**
     * -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The value reaches the view only when these params
     * are applied.
     */
    public void setFillHeight(boolean fillHeight) {
        if (fillHeight) {
            this.childLayoutParams.height = -1;
        } else {
            this.childLayoutParams.height = -2;
        }
    }

    public final void markHeightFixed(boolean usingPercentage) {
        this.heightFixed = true;
    }

    public final void markWidthFixed(boolean usingPercentage) {
        this.widthFixed = true;
    }

    public void setScrollBarsEnabled(boolean fitHeight) {
    }

    public final void setAdherePercentageStrictly(boolean strict) {
        this.adherePercentageStrictly = strict;
        boolean isStrictEnabled;
        // Strict mode needs both the instance flag and the app-wide setting. A missing or nil
        // setting counts as off, and any other value must be a Boolean.
        Object value = AppSettings.getSetting("adherePercentageStrictly");
        if (value == null || value == LuaNil.nil) {
            isStrictEnabled = false;
        } else {
            isStrictEnabled = ((Boolean) value).booleanValue();
        }
        if (this.adherePercentageStrictly && isStrictEnabled) {
            // The adherer is created only here, so notifyLayoutChanged does nothing unless strict
            // mode is on at both levels.
            this.percentageAdherer = new GeoUtils(this);
        }
    }

    public void setHeaderFirst(boolean asGlide) {
    }

    public void setFooterFirst(boolean canScroll) {
    }

    public void setScrollEnabled(boolean clip) {
    }

    public void setScrollMode(int z) {
    }

    public final void setChildGravity(int gravity) {
        this.childLayoutParams.gravity = gravity;
    }

    public void applyVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public final void addGestureDetector(GestureDetector detector, int action) {
        SparseArray detectors;
        // Reuses this action's detector map if one exists, else starts a new one; putting it back
        // matters only in the new case.
        if (this.gestureDetectors.indexOfKey(action) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray) this.gestureDetectors.get(action);
        }
        // The key is one more than the largest existing key, so with no removals the keys stay
        // 0..n-1, and after a removal the next key never equals an existing one.
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        this.gestureDetectors.put(action, detectors);
    }

    public final void addScaleGestureDetector(ScaleGestureDetector detector, int action) {
        SparseArray detectors;
        if (this.scaleDetectors.indexOfKey(action) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray) this.scaleDetectors.get(action);
        }
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        this.scaleDetectors.put(action, detectors);
    }

    public void addChildAt(View child, int index) {
        removeFromParent(child);
        // An index past the end is clamped so the child is appended: with 3 children, index 7
        // inserts at 3.
        super.addView(child, index > getChildCount() ? getChildCount() : index);
        notifyLayoutChanged();
    }

    public final void setBackgroundProvider(BackgroundProvider provider) {
        this.backgroundProvider = provider;
    }

    public void applyFadingEdgeLength(int index) {
    }

    public void scrollToPosition(int index) {
    }

    public void scrollToEnd(int index) {
    }

    public final void setAccessibilityLabel(String label) {
        // SDK versions up to 3 lack these accessibility calls, so nothing happens there.
        if (KonyMain.mSDKVersion <= 3) {
            return;
        }
        // A label makes the view readable: on 16 and up it is marked important for accessibility
        // (1 is yes), and below 16 it is made focusable. Without a label, 16 and up marks the view
        // not important (2), while older versions clear the description and drop focusability.
        if (label != null) {
            setContentDescription(label);
            if (KonyMain.mSDKVersion >= 16) {
                setImportantForAccessibility(1);
            }
            if (KonyMain.mSDKVersion < 16) {
                setFocusable(true);
            }
        } else if (KonyMain.mSDKVersion >= 16) {
            setImportantForAccessibility(2);
            if (KonyMain.mSDKVersion < 16) {
                setFocusable(false);
            }
        } else {
            setContentDescription("");
            if (KonyMain.mSDKVersion < 16) {
                setFocusable(false);
            }
        }
    }

    public final void removeGestureDetector(GestureDetector detector, int action) {
        SparseArray detectors = (SparseArray) this.gestureDetectors.get(action);
        if (detectors != null) {
            // The detector must have been added under this action. Its position in the inner map
            // is turned into its key before removal, and the action entry goes once no detectors
            // are left.
            detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
            if (detectors.size() == 0) {
                this.gestureDetectors.remove(action);
            }
        }
    }

    /**
     * Same removal as for gesture detectors, applied to the scale map.
     */
    public final void removeScaleGestureDetector(ScaleGestureDetector detector, int action) {
        SparseArray detectors = (SparseArray) this.scaleDetectors.get(action);
        if (detectors != null) {
            detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
            if (detectors.size() == 0) {
                this.scaleDetectors.remove(action);
            }
        }
    }

    public final void setMenuListener(MenuItemClickHandler listener) {
        this.menuListener = listener;
    }

    public void onEventListenerSet(ListConfig config) {
    }

    public void applyMargins(int[] margins) {
        // Margins are taken in left, top, right, bottom order, and the array needs at least four
        // entries.
        this.childLayoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
    }

    public final void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public final void setPaddingRect(int[] rect) {
        // A fresh Rect each call, in left, top, right, bottom order. updateBackground decides
        // whether it becomes view padding or drawable padding.
        this.paddingRect = new Rect();
        this.paddingRect.left = rect[0];
        this.paddingRect.top = rect[1];
        this.paddingRect.right = rect[2];
        this.paddingRect.bottom = rect[3];
    }

    public void cleanup() {
        // Stops a pending remote background load started by setBackgroundSpec.
        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
        }
        if (this.backgroundDrawable != null) {
            // Clearing the callbacks stops the drawables from referring back to this view before
            // the references are dropped. Only the plain background is recycled.
            this.backgroundDrawable.setCallback((Drawable.Callback) null);
            WidgetStyle.recycleDrawable(this.backgroundDrawable);
        }
        if (this.focusedDrawable != null) {
            this.focusedDrawable.setCallback((Drawable.Callback) null);
        }
        setBackgroundDrawable((Drawable) null);
        this.backgroundDrawable = null;
        this.focusedDrawable = null;
        if (this.adherePercentageStrictly) {
            this.percentageAdherer = null;
        }
        removeAllViews();
    }

    public final void setFocusedBackground(WidgetStyle spec) {
        this.focusedSpec = spec;
        // A focused spec makes the view focusable, so the focused state in updateBackground's
        // state list can occur. A null spec clears the drawable but leaves focusability unchanged.
        if (spec != null) {
            this.focusedDrawable = this.focusedSpec.createBackgroundDrawable();
            if (this.focusedDrawable instanceof PaddedDrawable) {
                ((PaddedDrawable) this.focusedDrawable).setPaddingEnabled(true);
            }
            setFocusable(true);
            return;
        }
        this.focusedDrawable = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While disabled, key events are reported as handled and never reach this view's children
        // or handlers.
        if (isEnabled()) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same rule as dispatchKeyEvent, applied to touches.
        if (isEnabled()) {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    public void addChildView(View child) {
        removeFromParent(child);
        super.addView(child);
        notifyLayoutChanged();
    }

    public final void setMenuItems(Vector items) {
        this.menuItems = items;
        if (this.menuItems != null) {
            setOnCreateContextMenuListener(this);
        }
    }

    public void applyLayout() {
        // Runs once; later width or height changes go through refreshLayout or the posted layout
        // request instead.
        if (!this.layoutApplied) {
            updateBackground();
            super.setLayoutParams(this.childLayoutParams);
            this.layoutApplied = true;
        }
    }

    public View getDisplayView() {
        return this;
    }

    public final void refreshBackground() {
        // Rebuilds both drawables from the stored specs before combining them, so a remote
        // background may start a new load here.
        setBackgroundSpec(this.backgroundSpec);
        setFocusedBackground(this.focusedSpec);
        updateBackground();
    }

    public final void removeChildView(View child) {
        super.removeView(child);
        notifyLayoutChanged();
    }

    public final void updateBackground() {
        Drawable drawable = null;
        // Precedence: a provider drawable replaces everything, then comes a focused state list,
        // then the plain background.
        if (this.backgroundProvider != null) {
            drawable = this.backgroundProvider.buildDrawable();
        }
        if (drawable != null) {
            setBackgroundDrawable(drawable);
            if (this.paddingRect != null) {
                // With a provider drawable, paddingRect becomes view padding directly: a rect of
                // 4, 8, 4, 8 gives padding 4, 8, 4, 8.
                setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
            }
        } else {
            // Padding is pushed into padded drawables first, so any padding they report reflects
            // paddingRect.
            if (!(this.paddingRect == null || this.focusedDrawable == null)) {
                if (this.focusedDrawable instanceof PaddedDrawable) {
                    ((PaddedDrawable) this.focusedDrawable).applyPadding(this.paddingRect);
                }
            }
            if (!(this.paddingRect == null || this.backgroundDrawable == null)) {
                if (this.backgroundDrawable instanceof PaddedDrawable) {
                    ((PaddedDrawable) this.backgroundDrawable).applyPadding(this.paddingRect);
                }
            }
            if (this.focusedDrawable != null) {
                // StateListDrawable uses the first state set that matches, so focused and
                // pressed-enabled are listed before plain enabled, and a focused enabled view
                // shows the focused drawable. This path sets no view padding.
                StateListDrawable drawable2 = new StateListDrawable();
                drawable2.addState(FOCUSED_STATE_SET, this.focusedDrawable);
                drawable2.addState(PRESSED_ENABLED_STATE_SET, this.focusedDrawable);
                drawable2.addState(ENABLED_STATE_SET, this.backgroundDrawable);
                setBackgroundDrawable(drawable2);
                return;
            }
            setBackgroundDrawable(this.backgroundDrawable);
            if (this.paddingRect != null) {
                // A padded drawable supplies its own padding, set from paddingRect above; any
                // other drawable takes paddingRect as it is.
                if (this.backgroundDrawable instanceof PaddedDrawable) {
                    Rect backgroundPadding = new Rect();
                    ((PaddedDrawable) this.backgroundDrawable).getPadding(backgroundPadding);
                    setPadding(backgroundPadding.left, backgroundPadding.top, backgroundPadding.right, backgroundPadding.bottom);
                    return;
                }
                setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
            }
        }
    }

    public final void notifyLayoutChanged() {
        // Called after each child add or remove. It does nothing unless strict percentage mode
        // created the adherer.
        if (this.percentageAdherer != null) {
            this.percentageAdherer.updateSpacer();
        }
    }

    public final void refreshLayout() {
        updateBackground();
        // Setting the current params again makes the view pick up changes made to that object,
        // such as a new height from setHeight.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            super.setLayoutParams(lp);
        }
    }

    public final boolean isHeightFixed() {
        return this.heightFixed;
    }

    public final boolean isWidthFixed() {
        return this.widthFixed;
    }

    public void onReady() {
    }

    public final boolean isPercentageStrict() {
        return this.adherePercentageStrictly;
    }

    public View getScrollView() {
        return null;
    }

    public int getInnerScrollX() {
        return 0;
    }

    public int getInnerScrollY() {
        return 0;
    }

    public void onSizeHint(int index, int childCount) {
    }

    public void onChildAttached(View child) {
    }

    public final void setBackgroundSpec(WidgetStyle spec) {
        this.backgroundSpec = spec;
        if (this.backgroundSpec != null) {
            this.backgroundDrawable = this.backgroundSpec.createBackgroundDrawable();
            // A drawable built locally, or no drawable for a non-remote spec, is used as it is.
            // Only a null drawable with a remote image starts a load.
            if (this.backgroundDrawable != null || !this.backgroundSpec.isRemoteImage()) {
                if (this.backgroundDrawable instanceof PaddedDrawable) {
                    ((PaddedDrawable) this.backgroundDrawable).setPaddingEnabled(true);
                    return;
                }
                return;
            }
            // The background image is remote: load it asynchronously and apply it when ready.
            this.backgroundTask = new ImageLoadTask(this.backgroundSpec.getBackgroundImage());
            this.backgroundTask.setLoadListener(new BackgroundLoadCallback(this));
            // backgroundDrawable stays null until BackgroundLoadCallback stores the loaded image
            // and calls updateBackground.
            this.backgroundTask.execute(new String[0]);
            return;
        }
        this.backgroundDrawable = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added only to an empty menu, so repeated calls do not duplicate them. Each
        // item's id is its key's hashCode, which onMenuItemClick matches against.
        if (this.menuItems != null && menu.size() == 0) {
            Iterator iterator = this.menuItems.iterator();
            while (iterator.hasNext()) {
                MenuEntry itemData = (MenuEntry) iterator.next();
                if (itemData.visible) {
                    menu.add(0, itemData.key.hashCode(), 0, itemData.title).setOnMenuItemClickListener(this);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Detector counts are read once. With none registered, the method just returns super's
        // result.
        int gCnt = this.gestureDetectors.size();
        int sCnt = this.scaleDetectors.size();
        // super is asked first, so its result is returned for every event that does not make this
        // view take over the touch.
        boolean superResult = super.onInterceptTouchEvent(ev);
        if (gCnt > 0 || sCnt > 0) {
            float touchY = ev.getY();
            float touchX = ev.getX();
            switch (ev.getActionMasked()) {
                // 0 is ACTION_DOWN and 5 is ACTION_POINTER_DOWN. Detectors are fed here because,
                // once a child handles the touch, this view's onTouchEvent does not see these
                // events.
                case 0:
                case 5:
                    this.lastTouchY = touchY;
                    this.lastTouchX = touchX;
                    if (gCnt > 0 || sCnt > 0) {
                        for (int i = 0; i < gCnt; i++) {
                            SparseArray detectors = (SparseArray) this.gestureDetectors.valueAt(i);
                            for (int j = 0; j < detectors.size(); j++) {
                                ((GestureDetector) detectors.valueAt(j)).onTouchEvent(ev);
                            }
                        }
                        for (int i = 0; i < sCnt; i++) {
                            SparseArray detectors = (SparseArray) this.scaleDetectors.valueAt(i);
                            for (int j = 0; j < detectors.size(); j++) {
                                ((ScaleGestureDetector) detectors.valueAt(j)).onTouchEvent(ev);
                            }
                        }
                    }
                    break;
                // 1 is ACTION_UP, 3 is ACTION_CANCEL and 6 is ACTION_POINTER_UP.
                case 1:
                case 3:
                case 6:
                    // Detectors receive a cancel so they reset their gesture state.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(3);
                    if (gCnt > 0 || sCnt > 0) {
                        for (int i = 0; i < gCnt; i++) {
                            SparseArray detectors = (SparseArray) this.gestureDetectors.valueAt(i);
                            for (int j = 0; j < detectors.size(); j++) {
                                ((GestureDetector) detectors.valueAt(j)).onTouchEvent(cancelEvent);
                            }
                        }
                        for (int i = 0; i < sCnt; i++) {
                            SparseArray detectors = (SparseArray) this.scaleDetectors.valueAt(i);
                            for (int j = 0; j < detectors.size(); j++) {
                                ((ScaleGestureDetector) detectors.valueAt(j)).onTouchEvent(cancelEvent);
                            }
                        }
                    }
                    break;
                // 2 is ACTION_MOVE.
                case 2:
                    // Take over the gesture once the movement exceeds the touch slop.
                    int deltaY = (int) Math.abs(touchY - this.lastTouchY);
                    int deltaX = (int) Math.abs(touchX - this.lastTouchX);
                    // Example: with a slop of 16 px, moving 20 px in one step intercepts. Slow
                    // 10 px steps intercept once the total from the start point exceeds the slop.
                    if (deltaY > this.touchSlop || deltaX > this.touchSlop) {
                        this.lastTouchY = touchY;
                        this.lastTouchX = touchX;
                        // This stops ancestors from intercepting. Returning true then routes the
                        // rest of the gesture to this view's onTouchEvent and sends a cancel to
                        // the child.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
            }
        }
        return superResult;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Needs both a listener and items. The first entry whose key hash equals the item id is
        // passed on, so two keys with equal hashes resolve to the earlier entry.
        if (this.menuListener == null || this.menuItems == null) {
            return false;
        }
        Iterator iterator = this.menuItems.iterator();
        while (iterator.hasNext()) {
            MenuEntry itemData = (MenuEntry) iterator.next();
            if (item.getItemId() == itemData.key.hashCode()) {
                this.menuListener.onItemSelected(itemData);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Only horizontal containers pass height to children. Removing before adding keeps a
        // single registration when the size changes several times before the queue goes idle.
        if (getOrientation() == 0) {
            MessageQueue mq = null;
            // A thread without a Looper has no queue, so nothing is scheduled there.
            if (Looper.myLooper() != null) {
                mq = Looper.myQueue();
            }
            if (mq != null) {
                mq.removeIdleHandler(this.idleHandler);
                mq.addIdleHandler(this.idleHandler);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int gCnt = this.gestureDetectors.size();
        int sCnt = this.scaleDetectors.size();
        // Without detectors, touch handling is the plain view behavior.
        if (gCnt <= 0 && sCnt <= 0) {
            return super.onTouchEvent(ev);
        }
        boolean consumed = false;
        // Every detector sees every event, and the event counts as consumed if any of them returns
        // true.
        for (int i = 0; i < gCnt; i++) {
            SparseArray detectors = (SparseArray) this.gestureDetectors.valueAt(i);
            for (int j = 0; j < detectors.size(); j++) {
                if (((GestureDetector) detectors.valueAt(j)).onTouchEvent(ev)) {
                    consumed = true;
                }
            }
        }
        for (int i = 0; i < sCnt; i++) {
            SparseArray detectors = (SparseArray) this.scaleDetectors.valueAt(i);
            for (int j = 0; j < detectors.size(); j++) {
                if (((ScaleGestureDetector) detectors.valueAt(j)).onTouchEvent(ev)) {
                    consumed = true;
                }
            }
        }
        // A consumed up or pointer-up is rewritten in place as a cancel (3) and passed to super.
        // The view's own click handling is then cancelled instead of firing after a gesture.
        if (consumed && (ev.getActionMasked() == 1 || ev.getActionMasked() == 6)) {
            ev.setAction(3);
            consumed = false;
        }
        if (!consumed) {
            super.onTouchEvent(ev);
        }
        // Returns true whenever detectors exist, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public final void setDirection(int direction) {
        super.setGravity(direction);
    }

    public void setHeight(int height) {
        // The new height is applied through refreshLayout right away, and a layout request is also
        // posted to the message queue.
        this.childLayoutParams.height = height;
        refreshLayout();
        post(this.layoutRunnable);
    }

    @Override
    public void setOrientation(int orientation) {
        // Only 0 keeps the container horizontal. Any other value means vertical and also forces
        // TOP gravity (48), replacing any earlier gravity.
        if (orientation == 0) {
            super.setOrientation(orientation);
            return;
        }
        super.setOrientation(VERTICAL);
        super.setGravity(48);
    }

    public void setWeight(float weight) {
        // Width 0 with a weight lets a horizontal parent share out space by weight.
        this.childLayoutParams.width = 0;
        this.childLayoutParams.weight = weight;
    }

    public void setWidth(float percentValue) {
    }

    public void setWidth(int width) {
        // Unlike setHeight, this does not call refreshLayout; only the posted request runs.
        this.childLayoutParams.width = width;
        post(this.layoutRunnable);
    }

    public void onEnabledChanged(boolean enabled) {
    }

    public void onVisibleChanged(boolean visible) {
    }
}
