package com.solvavo.api.ui;

import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.animation.FlexLayoutParams;
import app.animation.FlexUnits;
import app.animation.FlexWidget;
import app.animation.ServiceTracker;
import app.animation.ViewUtils;
import app.animation.WidgetAnimator;
import app.animation.FlexPropertyAnimator;
import app.animation.WidgetTransform;

/**
 * Base of every script widget: its properties live in the table part, its view is built on the
 * first getWidget (backup state to restore state), and its flex attributes become the view's
 * FlexLayoutParams.
 */
public abstract class LuaWidget extends LuaTable implements Serializable {
	public static final String ATTR_WIDGET_ID = "id";
	public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
	public static final String ATTR_WIDGET_SET_ENABLED = "enabled";
	public static final String ATTR_WIDGET_SKIN = "skin";
	public static final String ATTR_WIDGET_PARENT = "parent";
	public static final String ATTR_WIDGET_LEFT = "left";
	public static final String ATTR_WIDGET_TOP = "top";
	public static final String ATTR_WIDGET_RIGHT = "right";
	public static final String ATTR_WIDGET_BOTTOM = "bottom";
	public static final String ATTR_WIDGET_WIDTH = "width";
	public static final String ATTR_WIDGET_HEIGHT = "height";
	public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
	public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
	public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
	public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
	public static final String ATTR_WIDGET_CENTERX = "centerX";
	public static final String ATTR_WIDGET_CENTERY = "centerY";
	public static final String ATTR_WIDGET_ZINDEX = "zIndex";
	public static final String ATTR_WIDGET_OPACITY = "opacity";
	public static final String ATTR_WIDGET_TRANSFORM = "transform";
	public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
	public static final String ATTR_WIDGET_DO_LAYOUT = "doLayout";
	public static final String ATTR_WIDGET_DRAG_EVENT = "onTouchMove";
	public static final String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
	public static final String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
	public static final String ATTR_WIDGET_CONTENT_ALIGNMENT = "contentAlignment";
	public static final String ATTR_WIDGET_ALIGNMENT = "widgetAlignment";
	public static final String ATTR_WIDGET_HEXPAND = "hExpand";
	public static final String ATTR_WIDGET_VEXPAND = "vExpand";
	public static final String ATTR_WIDGET_MARGIN = "margin";
	public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
	public static final String ATTR_WIDGET_PADDING = "padding";
	public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
	public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
	public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
	public static final String ATTR_WIDGET_ANIMATION_DURATION = "duration";
	public static final String ATTR_WIDGET_ANIMATION_DELAY = "delay";
	public static final String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
	public static final String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
	public static final String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
	public static final String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
	public static final String ATTR_WIDGET_ANIMATION_EVENTS_END = "animationEnd";
	public static final String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";
	public static final String ATTR_WIDGET_ANIM_CALLBACKS = "callbacks";
	public static final String ATTR_WIDGET_ANIM_STARTED = "animStarted";
	public static final String ATTR_WIDGET_ANIM_ENDED = "animEnded";

	/**
	 * No view yet (or it was released); the properties are only kept in the table.
	 */
	public static final int KONY_WIDGET_BACKUP = 0;
	/**
	 * The view exists and property changes reach it.
	 */
	public static final int KONY_WIDGET_RESTORE = 1;

	private static final String ON_TOUCH_START = "onTouchStart";
	private static final String ON_TOUCH_END = "onTouchEnd";

	/**
	 * Starts in backup, so setters that check the state only write the table until a view exists.
	 */
	public int widgetState = KONY_WIDGET_BACKUP;
	public transient View widgetView;
	public LuaWidget parentWidget;
	public transient FlexLayoutParams flexParams;
	/**
	 * The view's own matrix, on which animation transforms build.
	 */
	public transient Matrix mViewMatrix = new Matrix();
	/** The animation that setAnimation(..., false) keeps until applyAnimationButDontStart. */
	private transient Object[] pendingAnimation;
	private transient WidgetAnimator animator;
	/**
	 * Handle of the script peer, set by setJSObject or made once by createNativeClone.
	 */
	private long jsObject;
	private boolean jsCloneCreated = false;
	/**
	 * Never goes below 0; extra decreases are ignored.
	 */
	private int referenceCount = 0;

	public LuaWidget() {
	}

	/**
	 * Form of the row-template widgets; the settings are kept by their subclasses.
	 */
	public LuaWidget(int recycling, int interactive, float anchor, boolean scrollable) {
	}

	public LuaWidget(LuaTable properties, Hashtable extraData) {
		init(properties, null, null);
	}

	/**
	 * Copies the given property tables into this widget's table; null tables are skipped.
	 */
	public void init(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
		LuaTable[] tables = { properties, layoutProperties, platformProperties };
		for (int i = 0; i < tables.length; i++) {
			if (tables[i] == null) {
				continue;
			}
			// Only the map part is enumerated, so list entries of these tables are not copied.
			Enumeration keys = tables[i].map.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				// Later tables win: a key in more than one takes the platform value over the
				// layout one, and the layout value over the base one.
				setTable(key, tables[i].getTable(key));
			}
		}
	}

	public abstract String getType();

	public abstract View getWidget();

	public void setJSObject(long handle) {
		this.jsObject = handle;
	}

	public boolean isJsObjectCloneCreated() {
		return this.jsCloneCreated;
	}

	/**
	 * Gives a cloned widget its script peer, once.
	 */
	public void createNativeClone(boolean isChild) {
		if (!this.jsCloneCreated) {
			// getWidget may build the view here, since the peer is made from it.
			this.jsObject = KonyJSVM.createV8Object(getWidget());
			// Set only after the peer is made, so a creation that throws is tried again on the
			// next call.
			this.jsCloneCreated = true;
		}
	}

	/**
	 * How many script containers hold this widget.
	 */
	public int getReferenceCount() {
		return this.referenceCount;
	}

	public void increaseReferenceCount() {
		this.referenceCount++;
	}

	public void decreaseReferenceCount() {
		if (this.referenceCount > 0) {
			this.referenceCount--;
		}
	}

	public String getID() {
		Object id = getTable(ATTR_WIDGET_ID);
		return id == LuaNil.nil ? null : id.toString();
	}

	public LuaWidget getParent() {
		return this.parentWidget;
	}

	public void setParent(LuaWidget parent) {
		this.parentWidget = parent;
		// Kept in both the field and the table; copyProperties skips this key, so a copy never
		// takes over the parent.
		super.setTable(ATTR_WIDGET_PARENT, parent);
	}

	public LuaWidget getChildWidget(String id) {
		return null;
	}

	public ArrayList getChildWidgets() {
		return null;
	}

	public Hashtable getProperties() {
		return this.map;
	}

	public Object getProperty(String name) {
		return getTable(name);
	}

	/**
	 * The properties as "key=value" text; widgets, the parent among them, are named by their id.
	 */
	public String getPropertiesInfo() {
		StringBuilder info = new StringBuilder(getType()).append(" {");
		Enumeration keys = this.map.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = this.map.get(key);
			// Widget values print by id, so a widget that holds its parent does not print the
			// parent's whole table.
			info.append(key).append('=').append(value instanceof LuaWidget ? ((LuaWidget) value).getID() : value);
			if (keys.hasMoreElements()) {
				info.append(", ");
			}
		}
		return info.append('}').toString();
	}

	/**
	 * Removes this widget from its parent container and returns it.
	 */
	public LuaWidget removeFromParent() {
		LuaWidget parent = getParent();
		// Only a GestureContainerWidget parent is asked to remove it. With any other parent, or
		// none, the widget stays where it is and is still returned.
		if (parent instanceof GestureContainerWidget) {
			((GestureContainerWidget) parent).removeWidget(this, null);
		}
		return this;
	}

	public static int toVisibility(boolean visible) {
		// A hidden widget is GONE, not INVISIBLE, so it takes no space in the layout.
		return visible ? View.VISIBLE : View.GONE;
	}

	public void setVisibility(boolean visible) {
		super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
		// Before the view exists, only the table changes.
		if (this.widgetState == KONY_WIDGET_RESTORE && this.widgetView != null) {
			this.widgetView.setVisibility(toVisibility(visible));
		}
	}

	/**
	 * With a configuration table {duration, delay (seconds), callbacks = {animStarted, animEnded}}
	 * a shown view fades in (its alpha is animated) and a hidden one fades out (a view animation;
	 * the view leaves the layout at the end). After the end the view is restored from the
	 * widget's properties. Without a table, or before the view exists, the change is at once.
	 */
	public void setVisibility(boolean visible, Object config) {
		// A non-table config, a widget in backup state or a missing view all fall back to the
		// immediate change.
		if (!(config instanceof LuaTable) || this.widgetState != KONY_WIDGET_RESTORE || this.widgetView == null) {
			setVisibility(visible);
			return;
		}
		LuaTable table = (LuaTable) config;
		// Seconds become milliseconds: a duration of 0.25 gives 250 ms. A missing duration is 300
		// ms and a missing delay is 0.
		long duration = toMillis(table.getTable(ATTR_WIDGET_ANIMATION_DURATION), 300L);
		long delay = toMillis(table.getTable(ATTR_WIDGET_ANIMATION_DELAY), 0L);
		// The table is updated before animating, so reads during the fade already see the new
		// value.
		super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
		if (visible) {
			// Alpha is zeroed before the view is shown, so it does not flash at full opacity.
			this.widgetView.setAlpha(0f);
			applyProperty(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
			// Fades up to the widget's opacity, not to 1: an opacity of 0.5 ends at half.
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.widgetView, "alpha", 0f, getOpacity());
			fadeIn.setDuration(duration);
			fadeIn.setStartDelay(delay);
			fadeIn.addListener(new WidgetAnimatorListener(this, null, table));
			fadeIn.start();
		} else {
			// Unlike the fade-in, this view animation changes only how the view is drawn, not its
			// alpha property.
			AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setDuration(duration);
			fadeOut.setStartOffset(delay);
			fadeOut.setAnimationListener(new WidgetAnimationListener(this, null, table));
			this.widgetView.startAnimation(fadeOut);
		}
	}

	private static long toMillis(Object seconds, long fallback) {
		// Non-numbers, nil among them, give the fallback. The cast truncates, so 0.0015 s gives 1
		// ms.
		return seconds instanceof Number ? (long) (((Number) seconds).doubleValue() * 1000) : fallback;
	}

	/**
	 * After an animation of the view has ended, the view is drawn again from the widget's
	 * properties: its visibility and opacity.
	 */
	public void restoreAfterAnimation() {
		if (this.widgetView != null) {
			// Cleared first, so the view draws with its own alpha again.
			this.widgetView.clearAnimation();
			// Anything other than an explicit false counts as visible, nil among them.
			applyProperty(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(!Boolean.FALSE.equals(getTable(ATTR_WIDGET_ISVISIBLE))));
			this.widgetView.setAlpha(getOpacity());
		}
	}

	public void setEnabled(boolean enabled) {
		super.setTable(ATTR_WIDGET_SET_ENABLED, Boolean.valueOf(enabled));
		if (this.widgetState == KONY_WIDGET_RESTORE && this.widgetView != null) {
			this.widgetView.setEnabled(enabled);
		}
	}

	public void setFocus() {
		if (this.widgetState == KONY_WIDGET_RESTORE && this.widgetView != null) {
			// Made focusable in touch mode first, because in touch mode requestFocus fails for a
			// view that is not.
			this.widgetView.setFocusableInTouchMode(true);
			this.widgetView.requestFocus();
		}
	}

	public void setFontColor(Object[] colors) {
	}

	/**
	 * Box weight of the widget; flex widgets place by their flex attributes instead.
	 */
	public void setWeight() {
	}

	public void setWeight(float weight) {
		super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf(weight));
	}

	public float getWeight() {
		Object weight = getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
		// An unset or non-numeric weight reads as 0.
		return weight instanceof Number ? ((Number) weight).floatValue() : 0f;
	}

	public int getWidth() {
		return this.widgetView == null ? 0 : this.widgetView.getWidth();
	}

	public int getHeight() {
		return this.widgetView == null ? 0 : this.widgetView.getHeight();
	}

	public void setWidth(int width) {
		// setFlexValue writes the unit 805306368 as "px", so a width of 120 is stored as
		// "120.0px".
		setFlexWidth(Double.valueOf(width), 805306368L);
		setWidgetParams();
	}

	public void setHeight(int height) {
		setFlexHeight(Double.valueOf(height), 805306368L);
		setWidgetParams();
	}

	public void handleOrientationChange(int orientation) {
	}

	/**
	 * Frees what the view holds while its form is hidden; this base holds nothing.
	 */
	public void releaseResources() {
	}

	public void cleanup() {
		// Cleanup drops the animator as well as stopping it.
		cleanAnimations(true);
	}

	public LuaWidget createClone() {
		return null;
	}

	/**
	 * Copies the other widget's properties, except its parent, into this one.
	 */
	public void copyProperties(LuaWidget other) {
		Enumeration keys = other.map.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			// The parent is skipped, so the copy keeps its own parent.
			if (!ATTR_WIDGET_PARENT.equals(key)) {
				super.setTable(key, other.map.get(key));
			}
		}
	}

	/**
	 * Applies one property to the view: visibility, enabling, opacity, background colour and the
	 * flex attributes. Other keys are the subclasses' own.
	 */
	protected void applyProperty(Object key, Object value) {
		if (this.widgetView == null || !(key instanceof String)) {
			return;
		}
		// Interned so the key can be compared by identity with the constants below.
		String property = ((String) key).intern();
		if (property == ATTR_WIDGET_ISVISIBLE) {
			if (value instanceof Boolean) {
				this.widgetView.setVisibility(toVisibility(((Boolean) value).booleanValue()));
			}
		} else if (property == ATTR_WIDGET_SET_ENABLED) {
			if (value instanceof Boolean) {
				this.widgetView.setEnabled(((Boolean) value).booleanValue());
			}
		} else if (property == ATTR_WIDGET_OPACITY) {
			// Reads the opacity from the table, not from value, so the table must be updated
			// before this runs.
			this.widgetView.setAlpha(getOpacity());
		} else if (property == ATTR_WIDGET_BACKGROUND_COLOR) {
			// A nil or null colour leaves the current background as it is.
			if (value != null && value != LuaNil.nil) {
				this.widgetView.setBackgroundColor(ColorUtils.parseColor(value));
			}
		} else if (property == ATTR_WIDGET_LEFT || property == ATTR_WIDGET_TOP || property == ATTR_WIDGET_RIGHT
				|| property == ATTR_WIDGET_BOTTOM || property == ATTR_WIDGET_WIDTH || property == ATTR_WIDGET_HEIGHT
				|| property == ATTR_WIDGET_MIN_WIDTH || property == ATTR_WIDGET_MAX_WIDTH
				|| property == ATTR_WIDGET_MIN_HEIGHT || property == ATTR_WIDGET_MAX_HEIGHT
				|| property == ATTR_WIDGET_CENTERX || property == ATTR_WIDGET_CENTERY || property == ATTR_WIDGET_ZINDEX) {
			// Any single flex key rebuilds all the layout parameters from the table.
			setWidgetParams();
		}
	}

	/**
	 * Applies a property change on the UI thread: at once when already there, else posted.
	 */
	protected void postPropertyUpdate(Object key, Object value) {
		// On the main thread the change is applied before this returns; from any other thread it
		// happens later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			applyProperty(key, value);
		} else {
			KonyMain.postOnUiThread(WidgetPropertyTask.obtain(this, key, value));
		}
	}

	/**
	 * Hooks the touch callbacks onTouchStart, onTouchMove and onTouchEnd to the view.
	 */
	protected void setWidgetEvents() {
		// The listener is installed only if a touch callback is set at this time, so a callback
		// set later needs another call. It replaces any other touch listener on the view.
		if (this.widgetView != null && (getTable(ON_TOUCH_START) != LuaNil.nil || getTable(ATTR_WIDGET_DRAG_EVENT) != LuaNil.nil
				|| getTable(ON_TOUCH_END) != LuaNil.nil)) {
			this.widgetView.setOnTouchListener(new DragTouchListener(this));
		}
	}

	/**
	 * Tags the view with the widget id for UI automation.
	 */
	protected void setWidgetID(View view) {
		// A widget without an id gets a null description.
		view.setContentDescription(getID());
	}

	/**
	 * Sends a touch to the matching callback with this widget and the point in dp.
	 */
	public void handleDragEvent(MotionEvent event) {
		String key;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			key = ON_TOUCH_START;
			break;
		case MotionEvent.ACTION_MOVE:
			key = ATTR_WIDGET_DRAG_EVENT;
			break;
		case MotionEvent.ACTION_UP:
			key = ON_TOUCH_END;
			break;
		default:
			// Other actions, CANCEL among them, are not reported.
			return;
		}
		Object callback = getTable(key);
		if (callback instanceof Function) {
			// Pixels become dp: x = 300 at density 2 is reported as 150.
			float density = this.widgetView.getResources().getDisplayMetrics().density;
			postCallback((Function) callback, new Serializable[] { this, Double.valueOf(event.getX() / density),
					Double.valueOf(event.getY() / density) });
		}
	}

	/**
	 * Queues a script callback with its arguments as key0..keyN.
	 */
	public static void postCallback(Function callback, Serializable[] args) {
		Handler handler = KonyMain.getHandler();
		// Without a handler the callback is dropped without notice.
		if (handler == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle bundle = new Bundle(args.length);
		for (int i = 0; i < args.length; i++) {
			// Arguments are stored as key0, key1 and so on, in the order given.
			bundle.putSerializable("key" + i, args[i]);
		}
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void reportUIEvent(String eventType, String subEventType) {
		reportUIEvent(eventType, subEventType, null);
	}

	/**
	 * Hands a UI event of this widget to the app metrics while they are active.
	 */
	public void reportUIEvent(String eventType, String subEventType, JSONObject metaData) {
		if (ServiceTracker.isActive()) {
			ServiceTracker.trackEvent(getID(), eventType, subEventType, metaData);
		}
	}

	public boolean isParentTypeFlex() {
		return getParent() instanceof FlexWidget;
	}

	public long getDefaultUnitSize() {
		return FlexUnits.DEFAULT;
	}

	private static final String[] FLEX_KEYS = { ATTR_WIDGET_LEFT, ATTR_WIDGET_TOP, ATTR_WIDGET_RIGHT, ATTR_WIDGET_BOTTOM,
			ATTR_WIDGET_WIDTH, ATTR_WIDGET_HEIGHT, ATTR_WIDGET_MIN_WIDTH, ATTR_WIDGET_MAX_WIDTH, ATTR_WIDGET_MIN_HEIGHT,
			ATTR_WIDGET_MAX_HEIGHT, ATTR_WIDGET_CENTERX, ATTR_WIDGET_CENTERY };

	/**
	 * Fills the flex layout parameters from the table; a flex parent lays the view out with them.
	 */
	public void setFlexLayoutParams() {
		if (this.flexParams == null) {
			this.flexParams = new FlexLayoutParams();
		}
		FlexLayoutParams params = this.flexParams;
		long[] values = new long[FLEX_KEYS.length];
		for (int i = 0; i < FLEX_KEYS.length; i++) {
			values[i] = FlexUnits.parseDimension(getTable(FLEX_KEYS[i]));
		}
		params.left = values[0];
		params.top = values[1];
		params.right = values[2];
		params.bottom = values[3];
		params.width = values[4];
		params.height = values[5];
		params.minWidth = values[6];
		params.maxWidth = values[7];
		params.minHeight = values[8];
		params.maxHeight = values[9];
		params.centerX = values[10];
		params.centerY = values[11];
		// flexWidth and flexHeight start as the declared width and height.
		params.flexWidth = params.width;
		params.flexHeight = params.height;
		Object zIndex = getTable(ATTR_WIDGET_ZINDEX);
		// An unset or non-numeric zIndex is 1.
		params.zIndex = zIndex instanceof Number ? ((Number) zIndex).intValue() : 1;
		params.layoutHandler = this;
	}

	/**
	 * Re-reads the flex attributes and lays the view out again.
	 */
	public void setWidgetParams() {
		setFlexLayoutParams();
		if (this.widgetView != null) {
			// Only a flex parent gets these parameters. Other parents keep the view's existing
			// ones, but the view is still laid out again.
			if (isParentTypeFlex()) {
				this.widgetView.setLayoutParams(this.flexParams);
			}
			this.widgetView.requestLayout();
		}
	}

	/**
	 * Runs the doLayout callback once the container has placed this widget's view.
	 */
	public void doLayout() {
		Object callback = getTable(ATTR_WIDGET_DO_LAYOUT);
		if (callback instanceof Function) {
			postCallback((Function) callback, new Serializable[] { this });
		}
	}

	/**
	 * Unit -1 gives the table value as set; any other unit gives the value in pixels, resolved
	 * against the parent's size (a Double), or null when it is not set.
	 */
	private Object getFlexValue(String key, long unit) {
		Object value = getTable(key);
		if (unit == -1L) {
			return value;
		}
		long encoded = FlexUnits.parseDimension(value);
		if (encoded == 9221120237041090560L || encoded == -2L) {
			return null;
		}
		LuaWidget parent = getParent();
		View parentView = parent != null ? parent.widgetView : null;
		// Keys are compared by identity, so only this class's own constants count as horizontal.
		boolean horizontal = key == ATTR_WIDGET_LEFT || key == ATTR_WIDGET_RIGHT || key == ATTR_WIDGET_WIDTH
				|| key == ATTR_WIDGET_MIN_WIDTH || key == ATTR_WIDGET_MAX_WIDTH || key == ATTR_WIDGET_CENTERX;
		// With no parent view the size is 0, so relative values resolve against 0.
		int size = parentView == null ? 0 : horizontal ? parentView.getWidth() : parentView.getHeight();
		return Double.valueOf(FlexUnits.resolve(encoded, parent != null ? parent.getDefaultUnitSize() : FlexUnits.DEFAULT, size));
	}

	/**
	 * Unit -1 stores the value as given (a dimension text or nil); any other unit takes a number
	 * in that unit, e.g. 20 with the px tag becomes "20px". The view follows on setWidgetParams.
	 */
	private void setFlexValue(String key, Object value, long unit) {
		Object stored = value;
		if (unit != -1L && value instanceof Number) {
			// Any unit other than the two named here is written as dp.
			String suffix = unit == 536870912L ? "%" : unit == 805306368L ? "px" : "dp";
			// The number is written as a float, so 20 is stored as "20.0px".
			stored = ((Number) value).floatValue() + suffix;
		}
		super.setTable(key, stored);
	}

	public Object getFlexLeft(long unit) {
		return getFlexValue(ATTR_WIDGET_LEFT, unit);
	}

	public void setFlexLeft(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_LEFT, value, unit);
	}

	public Object getFlexTop(long unit) {
		return getFlexValue(ATTR_WIDGET_TOP, unit);
	}

	public void setFlexTop(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_TOP, value, unit);
	}

	public Object getFlexRight(long unit) {
		return getFlexValue(ATTR_WIDGET_RIGHT, unit);
	}

	public void setFlexRight(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_RIGHT, value, unit);
	}

	public Object getFlexBottom(long unit) {
		return getFlexValue(ATTR_WIDGET_BOTTOM, unit);
	}

	public void setFlexBottom(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_BOTTOM, value, unit);
	}

	public Object getFlexWidth(long unit) {
		return getFlexValue(ATTR_WIDGET_WIDTH, unit);
	}

	public void setFlexWidth(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_WIDTH, value, unit);
	}

	public Object getFlexHeight(long unit) {
		return getFlexValue(ATTR_WIDGET_HEIGHT, unit);
	}

	public void setFlexHeight(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_HEIGHT, value, unit);
	}

	public Object getFlexMinWidth(long unit) {
		return getFlexValue(ATTR_WIDGET_MIN_WIDTH, unit);
	}

	public void setFlexMinWidth(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_MIN_WIDTH, value, unit);
	}

	public Object getFlexMaxWidth(long unit) {
		return getFlexValue(ATTR_WIDGET_MAX_WIDTH, unit);
	}

	public void setFlexMaxWidth(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_MAX_WIDTH, value, unit);
	}

	public Object getFlexMinHeight(long unit) {
		return getFlexValue(ATTR_WIDGET_MIN_HEIGHT, unit);
	}

	public void setFlexMinHeight(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_MIN_HEIGHT, value, unit);
	}

	public Object getFlexMaxHeight(long unit) {
		return getFlexValue(ATTR_WIDGET_MAX_HEIGHT, unit);
	}

	public void setFlexMaxHeight(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_MAX_HEIGHT, value, unit);
	}

	public Object getFlexCenterX(long unit) {
		return getFlexValue(ATTR_WIDGET_CENTERX, unit);
	}

	public void setFlexCenterX(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_CENTERX, value, unit);
	}

	public Object getFlexCenterY(long unit) {
		return getFlexValue(ATTR_WIDGET_CENTERY, unit);
	}

	public void setFlexCenterY(Object value, long unit) {
		setFlexValue(ATTR_WIDGET_CENTERY, value, unit);
	}

	public float getOpacity() {
		Object opacity = getTable(ATTR_WIDGET_OPACITY);
		return opacity instanceof Number ? ((Number) opacity).floatValue() : 1f;
	}

	public void setOpacity(float opacity) {
		super.setTable(ATTR_WIDGET_OPACITY, Double.valueOf(opacity));
		if (this.widgetView != null) {
			this.widgetView.setAlpha(opacity);
		}
	}

	public float getZIndex() {
		Object zIndex = getTable(ATTR_WIDGET_ZINDEX);
		return zIndex instanceof Number ? ((Number) zIndex).floatValue() : 1f;
	}

	/**
	 * Values below 0 (the unset -1 among them) leave the z-order as it is. The view follows on
	 * setWidgetParams.
	 */
	public void setZIndex(float zIndex) {
		// Negative values are dropped without notice; NaN is not below 0, so it is stored.
		if (zIndex < 0) {
			return;
		}
		super.setTable(ATTR_WIDGET_ZINDEX, Double.valueOf(zIndex));
	}

	public Object getTransform() {
		return getTable(ATTR_WIDGET_TRANSFORM);
	}

	/**
	 * Stores the transform; a kony.ui.AnimationTransform is applied to the view.
	 */
	public void setTransform(Object transform) {
		super.setTable(ATTR_WIDGET_TRANSFORM, transform);
		// Any other transform value is only stored.
		if (this.widgetView != null && transform instanceof WidgetTransform) {
			ViewUtils.applyTransform(this.widgetView, (WidgetTransform) transform);
		}
	}

	public Object getBackgroundColor() {
		return getTable(ATTR_WIDGET_BACKGROUND_COLOR);
	}

	public void setBackgroundColor(Object color) {
		super.setTable(ATTR_WIDGET_BACKGROUND_COLOR, color);
		if (this.widgetView != null && color != null && color != LuaNil.nil) {
			this.widgetView.setBackgroundColor(ColorUtils.parseColor(color));
		}
	}

	public WidgetAnimator getAnimationObject() {
		return this.animator;
	}

	public void setAnimation(Object animation, Object config, Object callbacks) {
		setAnimation(animation, config, callbacks, true);
	}

	/**
	 * Runs (or, with play false, only prepares) the keyframe animation that AnimationBuilder made.
	 */
	public void setAnimation(Object animation, Object config, Object callbacks, boolean play) {
		// Any earlier animation is stopped but not dropped before the new animator replaces it.
		cleanAnimations(false);
		this.animator = new FlexPropertyAnimator(this);
		if (!play) {
			// With play false only the arguments are kept, until applyAnimationButDontStart uses
			// them.
			this.pendingAnimation = new Object[] {animation, config, callbacks};
			return;
		}
		// An animation that is not a SparseArray is passed on as null.
		this.animator.onAnimationUpdate(animation instanceof SparseArray ? (SparseArray) animation : null, play, config, callbacks);
	}

	/**
	 * Builds the animation that setAnimation(..., false) kept, without starting it: the caller
	 * takes it from getAnimationObject() and starts it together with others.
	 */
	public void applyAnimationButDontStart() {
		Object[] pending = this.pendingAnimation;
		// Cleared before use, so a second call does nothing.
		this.pendingAnimation = null;
		// Skipped when cleanAnimations(true) has dropped the animator in between.
		if (pending != null && this.animator != null) {
			this.animator.onAnimationUpdate(pending[0] instanceof SparseArray ? (SparseArray) pending[0] : null, false, pending[1], pending[2]);
		}
	}

	/**
	 * The animation has finished: its animator is let go.
	 */
	public void onWidgetAnimationEnd() {
		this.animator = null;
	}

	/**
	 * Stops the running animation; a removed widget also drops it.
	 */
	public void cleanAnimations(boolean isWidgetRemoved) {
		if (this.animator != null) {
			// Held locally because the field may be cleared before the running animator is told to
			// stop.
			WidgetAnimator running = this.animator;
			if (isWidgetRemoved) {
				this.animator = null;
			}
			running.cleanAnimations(isWidgetRemoved);
		}
	}

	/**
	 * padding is {left, top, right, bottom}: pixels when inPixels is set, else percent of the
	 * parent's width (left, right) and height (top, bottom).
	 */
	public int[] convertToScreenPixels(LuaTable padding, LuaWidget parent, boolean inPixels) {
		View parentView = parent != null ? parent.widgetView : null;
		int width = parentView != null ? parentView.getWidth() : 0;
		int height = parentView != null ? parentView.getHeight() : 0;
		int[] pixels = new int[4];
		// Only the first four list entries are used; missing ones stay 0.
		for (int i = 0; i < 4 && i < padding.list.size(); i++) {
			// Each entry must be a Number; any other value throws ClassCastException.
			double value = ((Number) padding.list.get(i)).doubleValue();
			// Even indices (left, right) scale by width and odd ones (top, bottom) by height: 10
			// percent of a 400 px width is 40. Fractions are truncated.
			pixels[i] = inPixels ? (int) value : (int) (value * (i % 2 == 0 ? width : height) / 100);
		}
		return pixels;
	}

	public LuaTable convertPointToWidget(Object point, Object target) {
		return convertPoint(point, this, (LuaWidget) target);
	}

	public LuaTable convertPointFromWidget(Object point, Object target) {
		return convertPoint(point, (LuaWidget) target, this);
	}

	/**
	 * A point {x, y} in dp from one widget's view to another's, through their screen positions.
	 */
	private static LuaTable convertPoint(Object point, LuaWidget from, LuaWidget to) {
		LuaTable table = (LuaTable) point;
		// getWidget may build either view here if it does not exist yet.
		View fromView = from.getWidget();
		View toView = to.getWidget();
		int[] fromLocation = new int[2];
		int[] toLocation = new int[2];
		fromView.getLocationOnScreen(fromLocation);
		toView.getLocationOnScreen(toLocation);
		float density = fromView.getResources().getDisplayMetrics().density;
		// The screen offset in px becomes dp: a from-view 100 px right of the to-view at density 2
		// adds 50.
		double x = ((Number) table.getTable("x")).doubleValue() + (fromLocation[0] - toLocation[0]) / density;
		double y = ((Number) table.getTable("y")).doubleValue() + (fromLocation[1] - toLocation[1]) / density;
		LuaTable result = new LuaTable();
		result.setTable("x", Double.valueOf(x));
		result.setTable("y", Double.valueOf(y));
		return result;
	}

	/**
	 * The property that a plain (non-table) value of a list row's data sets on this widget.
	 */
	public String getWidgetDefaultProperty() {
		return "text";
	}

	public Object getWidgetDefaultPropertyValue(String key) {
		return getTable(key);
	}

	/**
	 * Input widgets (text boxes and the like) write their value back into the row data.
	 */
	public boolean isInputWidget() {
		return false;
	}

	/**
	 * The widget kind named by the last part of getType(), e.g. kony.ui.Label is LABEL and the
	 * flex containers are FLEX; null for kinds with no entry.
	 */
	public WidgetType getSegUIWidgetType() {
		String type = getType();
		// The ROOT locale keeps the upper-casing independent of the device language.
		String name = type.substring(type.lastIndexOf('.') + 1).toUpperCase(java.util.Locale.ROOT);
		// Every kind starting with FLEX maps to FLEX before the exact-name search.
		if (name.startsWith("FLEX")) {
			return WidgetType.FLEX;
		}
		for (WidgetType kind : WidgetType.values()) {
			// An exact, case-sensitive match against the upper-cased name.
			if (kind.name().equals(name)) {
				return kind;
			}
		}
		return null;
	}

	/**
	 * True while the widget is a copy shown in a list row, so a click on it tells the row.
	 */
	public boolean isRowCopy() {
		return false;
	}

	/**
	 * True while that row copy is on screen, so a click on it also selects the row.
	 */
	public boolean isRowCopyShown() {
		return false;
	}

	/**
	 * Sets the view's visibility (View.VISIBLE, INVISIBLE or GONE).
	 */
	public void setVisible(int visibility) {
		if (this.widgetView != null) {
			this.widgetView.setVisibility(visibility);
		}
	}

	/**
	 * Scrolls the view's content to x (a negative x moves it right).
	 */
	public void setX(int x) {
		if (this.widgetView != null) {
			// Scrolls the view's content, not the view's position; the current y is kept.
			this.widgetView.scrollTo(x, this.widgetView.getScrollY());
		}
	}

	public void setY(int y) {
		if (this.widgetView != null) {
			this.widgetView.scrollTo(this.widgetView.getScrollX(), y);
		}
	}

	@Override
	public String toString() {
		return getType() + ": " + getTable(ATTR_WIDGET_ID);
	}
}
