/*
 * Base animator that applies keyframe values to one widget and holds the state its subclasses
 * share: the widget, its view, the keyframe map, the container size and a write-back mode.
 * applyKeyframes picks the first or last keyframe of each property track. It turns size values
 * into pixels or percent through resolveUnit and convertToPixels, calls the widget's flex setters,
 * copies raw values into the widget table through setTableValue, and finishes with one
 * setWidgetParams call. measureFlexProperty runs a trial layout on a copy of the view's flex
 * params to find start values. widget, view and keyframeMap must be set before these methods run.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;
import java.util.Vector;

public class WidgetAnimator
{
	// Decides which end states are written back to the widget table
	protected int animationMode;
	
	// Animation properties
	protected int animationDuration;
	protected int repeatCount;
	protected int cycleCount;
	
	// Widget states
	protected int stateShown;
	/**
	 * Compared with the objectType passed to applyKeyframes to decide whether setTableValue
	 * writes; the constructor sets them to 1 and 2.
	 */
	protected int stateHidden;
	/**
	 * Target of every setter and table write; most methods dereference it without a null check.
	 */
	protected LuaWidget widget;

	protected int startFrame;

	// Container dimensions
	protected int containerWidth;
	/**
	 * Only read by convertToPixels for UNIT_UPS, where width and height return these values
	 * directly.
	 */
	protected int containerHeight;

	// Values
	protected Object startValue;
	protected Object endValue;
	protected Object currentValue;

	// View reference
	protected View view;

	// Keyframe map: keyframeMap[propertyId] = TreeMap of keyframe time to a SparseArray of size values
	protected SparseArray keyframeMap;

	// Default widget state values
	public WidgetAnimator()
	{
		super();
		this.stateShown = 1;
		this.stateHidden = 2;
	}

	// Resolve the unit type for a given size value
	private int resolveUnit(SizeValue sizeValue)
	{
		// Only an unspecified unit (0) inside a flex parent that is a LuaWidget is resolved; any
		// explicit unit is returned unchanged. For example, unit 0 under a parent whose default
		// unit size is 805306368L resolves to UNIT_PX.
		int unit = sizeValue.unit;

		if (sizeValue.unit != 0 ||
				!this.widget.isParentTypeFlex())
		{
			return unit;
		}
		if (!(this.widget.getParent() instanceof LuaWidget))
		{
			return unit;
		}

		// Map the default unit of the parent (or of the widget itself) to a size unit
		final LuaWidget parent = (LuaWidget) this.widget.getParent();
		long defaultUnitSize = parent.getDefaultUnitSize();
		// A FlexWidget's own default unit overrides the parent's default.
		if (this.widget instanceof FlexWidget)
		{
			defaultUnitSize = ((LuaWidget) this.widget).getDefaultUnitSize();
		}


		// A default outside these three tags leaves the unit at 0, which convertToPixels turns
		// into a result of 0.
		if (defaultUnitSize == 268435456L)
		{
			unit = SizeValue.UNIT_DP;
		} else if (defaultUnitSize == 805306368L)
		{
			unit = SizeValue.UNIT_PX;
		} else if (defaultUnitSize == 536870912L)
		{
			unit = SizeValue.UNIT_PERCENT;
		}

		return unit;
	}

	/**
	 * Mode 3 never writes, mode 0 skips the shown state, mode 1 skips the hidden state, and any
	 * other mode writes every state. For example, with mode 0 and state 1 (stateShown) nothing is
	 * written.
	 */
	private void setTableValue(String key, Object value, int state)
	{
		// Write the value back unless the mode excludes this state
		if (this.animationMode != 3 &&
				!(this.animationMode == 0 && state == this.stateShown) &&
				!(this.animationMode == 1 && state == this.stateHidden))
		{
			this.widget.setTable(key, value);
		}
	}
	
	// Create cubic bezier interpolator from control points
	private static Interpolator createCubicBezier(Vector controlPoints)
	{
		// The caller guarantees exactly four entries, read in x1, y1, x2, y2 order; an entry that
		// coerces to null becomes 0.
		Object p1 = LuaValues.coerce(controlPoints.get(0), 1);
		float x1 = p1 != null ? ((Double) p1).floatValue() : 0;
		Object p2 = LuaValues.coerce(controlPoints.get(1), 1);
		float y1 = p2 != null ? ((Double) p2).floatValue() : 0;

		Object p3 = LuaValues.coerce(controlPoints.get(2), 1);
		float x2 = p3 != null ? ((Double) p3).floatValue() : 0;
		Object p4 = LuaValues.coerce(controlPoints.get(3), 1);
		float y2 = p4 != null ? ((Double) p4).floatValue() : 0;

		return new CubicBezierInterpolator(x1, y1, x2, y2);
	}

	/**
	 * Returns the pixel value of one property after laying the view out with the keyframe values
	 * found exactly at keyTime. Returns NaN when the params are not FlexLayoutParams, when the
	 * parent is not a flex LayoutParent, or when the layout leaves no extras.
	 */
	protected final float measureFlexProperty(float keyTime,  int property) {
		if (!(this.view.getLayoutParams() instanceof FlexLayoutParams)) {
			return Float.NaN;
		}

		// A copy is laid out, so the view's live params stay untouched.
		FlexLayoutParams params = new FlexLayoutParams((FlexLayoutParams) this.view.getLayoutParams());
		LayoutParent parent = null;

		// The parent comes from the widget's underlying view, and is only taken when the widget
		// reports a flex parent type.
		if (this.widget.isParentTypeFlex() && this.widget.getWidget().getParent() instanceof LayoutParent) {
			parent = (LayoutParent) this.widget.getWidget().getParent();
		}

		if (parent != null && this.view != null) {
			// Only tracks with a keyframe at exactly keyTime contribute, and from each of them
			// only the first size value (valueAt(0)) is used.
			for (int i = 0; i < this.keyframeMap.size(); i++) {
				int key = this.keyframeMap.keyAt(i);
				TreeMap keyframeData = (TreeMap) this.keyframeMap.get(key);

				SparseArray frameValues = (SparseArray) keyframeData.get(keyTime);
				if (frameValues != null) {
					SizeValue sv = (SizeValue)frameValues.valueAt(0);
					float pixels = convertToPixels(sv.value, sv);
					// A NaN value is stored as a fixed sentinel; any other value is converted to
					// pixels and encoded with the same tag that resolveUnit maps to UNIT_PX.
					long encodedValue = Float.isNaN(sv.value) ? 9221120237041090560L :
							FlexUnits.encode((double) Float.valueOf(pixels), 805306368L);

					// The property ids match those in applyKeyframes: 0 height, 1 width, 3 top, 4
					// left, 5 bottom, 6 right, 21 to 24 min and max width and height, 25 and 26
					// center X and Y. Any other id is ignored.
					if (sv.propertyName == 0) {
						params.height = encodedValue;
					} else if (sv.propertyName == 1) {
						params.width = encodedValue;
					} else if (sv.propertyName == 3) {
						params.top = encodedValue;
					} else if (sv.propertyName == 4) {
						params.left = encodedValue;
					} else if (sv.propertyName == 5) {
						params.bottom = encodedValue;
					} else if (sv.propertyName == 6) {
						params.right = encodedValue;
					} else if (sv.propertyName == 24) {
						params.maxHeight = encodedValue;
					} else if (sv.propertyName == 23) {
						params.minHeight = encodedValue;
					} else if (sv.propertyName == 22) {
						params.maxWidth = encodedValue;
					} else if (sv.propertyName == 21) {
						params.minWidth = encodedValue;
					} else if (sv.propertyName == 25) {
						params.centerX = encodedValue;
					} else if (sv.propertyName == 26) {
						params.centerY = encodedValue;
					}
				}
			}

			// The parent's layout strategy, chosen by its wrap direction, lays out the view with
			// the trial params; the results are read back from params.extras.
			LayoutStrategy.createStrategy(((FlexContainer) parent).getWrapDirection()).layoutChild(parent, this.view, params);

			if (params.extras == null) {
				return Float.NaN;
			}

			// An id outside this list yields 0, not NaN.
			return (property == 0) ? params.extras.height :
					(property == 1) ? params.extras.width :
							(property == 3) ? params.extras.top :
									(property == 4) ? params.extras.left :
											(property == 5) ? params.extras.bottom :
													(property == 6) ? params.extras.right :
															(property == 24) ? params.extras.maxHeight :
																	(property == 23) ? params.extras.minHeight :
																			(property == 22) ? params.extras.maxWidth :
																					(property == 21) ? params.extras.minWidth :
																							(property == 25) ? params.extras.centerX :
																									(property == 26) ? params.extras.centerY : 0;
		}

		return Float.NaN;
	}

	// Convert size value to pixels based on unit type
	protected final float convertToPixels(float value, SizeValue sizeValue)
	{
		// The value is truncated to an int for dp and px. For example, 12.7 in UNIT_PX gives 12,
		// and in UNIT_DP it is dpToPx(12). A unit that resolves to none of the four cases returns
		// 0.
		int unit = this.resolveUnit(sizeValue);
		float result = 0.0F;

		if (unit == SizeValue.UNIT_DP)
		{
			result = com.solvavo.api.ui.WidgetStyle.dpToPx((int) value);
		}
		else if (unit == SizeValue.UNIT_PX)
		{
			result = (int) value;
		}
		else if (unit == SizeValue.UNIT_PERCENT)
		{
			int parentHeight;
			int parentWidth;
			// The reference size is the flex container's content size, otherwise the measured size
			// of the parent ViewGroup, and 0 when the view or its parent is missing.
			if (this.widget.isParentTypeFlex() &&
					this.widget.getWidget() != null &&
					this.widget.getWidget().getParent() instanceof FlexContainer) {
				parentHeight = ((FlexContainer) this.widget.getWidget().getParent()).getContentHeight();
				parentWidth = ((FlexContainer) this.widget.getWidget().getParent()).getContentWidth();
			} else if(this.widget.getWidget() != null && this.widget.getWidget().getParent() != null) {
				parentHeight = ((ViewGroup) this.widget.getWidget().getParent()).getMeasuredHeight();
				parentWidth = ((ViewGroup) this.widget.getWidget().getParent()).getMeasuredWidth();
			} else {
				parentWidth = 0;
				parentHeight = 0;
			}

			// Vertical properties resolve against the parent height
			if (sizeValue.propertyName == 0 ||
					sizeValue.propertyName == 3 ||
					sizeValue.propertyName == 5 ||
					sizeValue.propertyName == 26 ||
					sizeValue.propertyName == 24 ||
					sizeValue.propertyName == 23) {

				// The percent is re-encoded with the percent tag and converted using the default
				// unit size of the parent LuaWidget, or of the widget itself. A FlexWidget then
				// recomputes the result with its own default.
				long percentValue = FlexUnits.encode((double) Float.valueOf(value), 536870912L);
				result = FlexUnits.toPixels(percentValue, (this.widget.getParent() instanceof LuaWidget) ? ((LuaWidget) this.widget.getParent()).getDefaultUnitSize() : this.widget.getDefaultUnitSize(), parentHeight);

				if (this.widget instanceof FlexWidget) {
					result = FlexUnits.toPixels(percentValue, ((FlexWidget)this.widget).getDefaultUnitSize(), parentHeight);
				}
			}
			// Horizontal properties resolve against the parent width
			else if (sizeValue.propertyName == 1 ||
					sizeValue.propertyName == 4 ||
					sizeValue.propertyName == 6 ||
					sizeValue.propertyName == 25 ||
					sizeValue.propertyName == 22 ||
					sizeValue.propertyName == 21) {

				long percentValue = FlexUnits.encode((double) Float.valueOf(value), 536870912L);
				result = FlexUnits.toPixels(percentValue, (this.widget.getParent() instanceof LuaWidget) ? ((LuaWidget) this.widget.getParent()).getDefaultUnitSize() : this.widget.getDefaultUnitSize(), parentWidth);

				if (this.widget instanceof FlexWidget) {
					result = FlexUnits.toPixels(percentValue, ((FlexWidget)this.widget).getDefaultUnitSize(), parentWidth);
				}
			}
		}
		else if (unit == SizeValue.UNIT_UPS)
		{
			// Only width and height have a container size; any other property in UNIT_UPS falls
			// through and returns 0.
			if (sizeValue.propertyName == 1) {
				return this.containerWidth;
			}
			if (sizeValue.propertyName == 0) {
				return this.containerHeight;
			}
		}

		return result;
	}

	/**
	 * Applies one keyframe per property track: the last one when startAt is 0 and the first one
	 * when startAt is 1. objectType is the state that setTableValue tests. Tracks with no
	 * keyframes are skipped. Any other startAt looks up the keyframe at time 0.0.
	 */
	protected final void applyKeyframes(SparseArray keyframeMap, int startAt, int objectType)
	{
		for (int i = 0; i < keyframeMap.size(); i++)
		{
			int propertyName = keyframeMap.keyAt(i);
			TreeMap keyframeData = (TreeMap) keyframeMap.get(propertyName);

			// Keys are keyframe times, values hold the size values at that time
			float time = 0.0F;
			float startValue = 0.0F;
			boolean fromFirst = false;

			if (keyframeData.size() != 0)
			{
				// TreeMap keys are sorted ascending, so times[0] is the earliest keyframe and the
				// last element is the latest.
				Object[] times = keyframeData.keySet().toArray();
				
				if (startAt == 0)
				{
					time = (Float) times[times.length - 1];
				}
				else if (startAt == 1)
				{
					time = (Float) times[0];
					// The int cast truncates, so a first keyframe at 0.5 counts as 0 and is
					// applied normally. Only a first time of 1 or more triggers fromFirst.
					if ((int) time != 0)
					{
						fromFirst = true;
						// The start value is measured in pixels from the keyframes at exactly 0.0;
						// it can be NaN and is passed on unchanged.
						startValue = this.measureFlexProperty(0.0F , propertyName);
					}
				}

				Float timeFloat = time;
				// The lookup boxes the time to match the Float keys; it is an exact match on the
				// key taken from the key set.
				SparseArray frameValues = (SparseArray) keyframeData.get(timeFloat);

				// The outer track id (propertyName) chooses the setter; the inner key only locates
				// each SizeValue.
				for (int j = 0; j < frameValues.size(); j++)
				{
					int property = frameValues.keyAt(j);
					SizeValue sizeValue = (SizeValue) frameValues.get(property);

					if (sizeValue != null)
					{
						float rawValue = sizeValue.value;
						int unit = this.resolveUnit(sizeValue);

						// Each geometric branch follows one pattern. A fromFirst value is passed
						// as pixels. A percent unit passes the raw number with the percent tag,
						// and any other unit is converted to pixels and tagged as pixels. Only the
						// non-fromFirst path writes rawValue back to the table.
						if (propertyName == 0)
						{
							if (fromFirst) 
							{
								this.widget.setFlexHeight(startValue, 805306368L);
							} 
							else 
							{
								if (Float.valueOf(rawValue) != null) 
								{
									if (unit == SizeValue.UNIT_PERCENT) 
									{
										this.widget.setFlexHeight(sizeValue.value, 536870912L);
									} 
									else 
									{
										this.widget.setFlexHeight(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_HEIGHT, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 1)
						{
							if (fromFirst)
							{
								this.widget.setFlexWidth(startValue, 805306368L);
							}
							else 
							{
								if (Integer.valueOf((int)rawValue) != null) 
								{
									if (unit == SizeValue.UNIT_PERCENT) 
									{
										this.widget.setFlexWidth(sizeValue.value, 536870912L);
									} 
									else 
									{
										this.widget.setFlexWidth(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_WIDTH, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 3)
						{
							if (fromFirst)
							{
								this.widget.setFlexTop(startValue, 805306368L);
							}
							else 
							{
								if (Float.valueOf(rawValue) != null) 
								{
									if (unit == SizeValue.UNIT_PERCENT) 
									{
										this.widget.setFlexTop(sizeValue.value, 536870912L);
									} 
									else 
									{
										this.widget.setFlexTop(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_TOP, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 4)
						{
							if (fromFirst)
							{
								this.widget.setFlexLeft(startValue, 805306368L);
							}
							else 
							{
								if (Float.valueOf(rawValue) != null) 
								{
									if (unit == SizeValue.UNIT_PERCENT) 
									{
										this.widget.setFlexLeft(sizeValue.value, 536870912L);
									} 
									else 
									{
										this.widget.setFlexLeft(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_LEFT, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 2)
						{
							// The raw value is a percent of the current weight: a raw value of 50
							// with weight 2 gives 1.0. Weight is never written to the table.
							Float weightValue = (Float) rawValue / 100.0F * this.widget.getWeight();
							this.widget.setWeight(weightValue.floatValue());
						}
						else if (propertyName == 5)
						{
							if (fromFirst)
							{
								this.widget.setFlexBottom(startValue, 805306368L);
							}
							else 
							{
								if (Float.valueOf(rawValue) != null) 
								{
									if (unit == SizeValue.UNIT_PERCENT) 
									{
										this.widget.setFlexBottom(sizeValue.value, 536870912L);
									} 
									else 
									{
										this.widget.setFlexBottom(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_BOTTOM, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 6)
						{
							if (fromFirst)
							{
								this.widget.setFlexRight(startValue, 805306368L);
							}
							else 
							{
								if (Float.valueOf(rawValue) != null) 
								{
									if (unit == SizeValue.UNIT_PERCENT) 
									{
										this.widget.setFlexRight(sizeValue.value, 536870912L);
									} 
									else 
									{
										this.widget.setFlexRight(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_RIGHT, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 24)
						{
							if (fromFirst)
							{
								this.widget.setFlexMaxHeight(startValue, 805306368L);
							}
							else
							{
								if (Float.valueOf(rawValue) != null)
								{
									if (unit == SizeValue.UNIT_PERCENT)
									{
										this.widget.setFlexMaxHeight(sizeValue.value, 536870912L);
									}
									else
									{
										this.widget.setFlexMaxHeight(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 23)
						{
							if (fromFirst)
							{
								this.widget.setFlexMinHeight(startValue, 805306368L);
							}
							else
							{
								if (Float.valueOf(rawValue) != null)
								{
									if (unit == SizeValue.UNIT_PERCENT)
									{
										this.widget.setFlexMinHeight(sizeValue.value, 536870912L);
									}
									else
									{
										this.widget.setFlexMinHeight(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 22)
						{
							if (fromFirst)
							{
								this.widget.setFlexMaxWidth(startValue, 805306368L);
							}
							else
							{
								if (Float.valueOf(rawValue) != null)
								{
									if (unit == SizeValue.UNIT_PERCENT)
									{
										this.widget.setFlexMaxWidth(sizeValue.value, 536870912L);
									}
									else
									{
										this.widget.setFlexMaxWidth(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_MAX_WIDTH, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 21)
						{
							if (fromFirst)
							{
								this.widget.setFlexMinWidth(startValue, 805306368L);
							}
							else
							{
								if (Float.valueOf(rawValue) != null)
								{
									if (unit == SizeValue.UNIT_PERCENT)
									{
										this.widget.setFlexMinWidth(sizeValue.value, 536870912L);
									}
									else
									{
										this.widget.setFlexMinWidth(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_MIN_WIDTH, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 25)
						{
							if (fromFirst)
							{
								this.widget.setFlexCenterX(startValue, 805306368L);
							}
							else
							{
								if (Float.valueOf(rawValue) != null)
								{
									if (unit == SizeValue.UNIT_PERCENT)
									{
										this.widget.setFlexCenterX(sizeValue.value, 536870912L);
									}
									else
									{
										this.widget.setFlexCenterX(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_CENTERX, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 26)
						{
							if (fromFirst)
							{
								this.widget.setFlexCenterY(startValue, 805306368L);
							}
							else
							{
								if (Float.valueOf(rawValue) != null)
								{
									if (unit == SizeValue.UNIT_PERCENT)
									{
										this.widget.setFlexCenterY(sizeValue.value, 536870912L);
									}
									else
									{
										this.widget.setFlexCenterY(this.convertToPixels(sizeValue.value, sizeValue), 805306368L);
									}

									this.setTableValue(LuaWidget.ATTR_WIDGET_CENTERY, sizeValue.rawValue, objectType);
								}
							}
						}
						else if (propertyName == 27)
						{
							// Opacity and z-index ignore fromFirst and always apply the keyframe
							// value.
							Float opacityValue = (Float) rawValue;
							this.widget.setOpacity(opacityValue);
							this.setTableValue(LuaWidget.ATTR_WIDGET_OPACITY, sizeValue.rawValue, objectType);
						}
						else if (propertyName == 28)
						{
							Float zIndexValue = (Float) rawValue;
							this.widget.setZIndex(zIndexValue);
							this.setTableValue(LuaWidget.ATTR_WIDGET_ZINDEX, sizeValue.rawValue, objectType);
						}
						else if (propertyName == 7) {
							Float value = Float.valueOf(rawValue);
							WidgetTransform transform = null;
							// fromFirst applies a freshly built WidgetTransform(true) in place of
							// the keyframe's transform; that transform is also what is written to
							// the table.
							if (fromFirst) {
								transform = new WidgetTransform(true);
							} else {
								transform = (WidgetTransform) sizeValue.rawValue;
							}
							this.widget.setTransform(transform);
							this.setTableValue(LuaWidget.ATTR_WIDGET_TRANSFORM, transform, objectType);
						}
						else if (propertyName == 29)
						{
							// A color that fails to parse leaves the background unchanged, but
							// rawValue is still written to the table.
							try {
								this.widget.setBackgroundColor(com.solvavo.api.ui.ColorUtils.parseColor(sizeValue.rawValue));
							} catch (Exception e1) {
							}
							this.setTableValue(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, sizeValue.rawValue, objectType);
						}
					}
				}
			}
		}

		// Called once, after every track has been applied.
		this.widget.setWidgetParams();
	}
	
	// Empty by default; subclasses override
	public void onAnimationUpdate(SparseArray keyframeMap,  boolean isStart, Object eventtable, Object context)
	{
	}

	// Post a message for the widget to the main handler
	protected final void postWidgetMessage(Object eventtable, int what)
	{
		// The message code is fixed at 1. The what argument only reaches the bundle, as what /
		// 1000 under key2: 2500 becomes 2.
		Message msg = Message.obtain();

		msg.what = 1;
		msg.obj = eventtable;
		Bundle bdl = new Bundle(1);
		bdl.putSerializable("hideProgress", true);
		bdl.putSerializable("keepVKBOpen", true);
		// The bundle carries this widget under key0 and the event table as msg.obj for the main
		// handler.
		bdl.putSerializable("key0", this.widget);
		bdl.putSerializable("key1", null);
		bdl.putSerializable("key2", (what / 1000));
		msg.setData(bdl);
		KonyMain.getHandler().sendMessage(msg);
	}

	// Returns null by default; subclasses override
	public Object getAnimationResult()
	{
		return null;
	}

	// Create interpolator from a curve id or a cubic bezier table
	protected final Interpolator createInterpolator(Object curve) {
		// Numeric curve ids 0 to 4 map to platform interpolators; ids 0 and 4 and unknown ids all
		// give accelerate-decelerate.
		Interpolator interpolator = null;

		if (curve instanceof Double) {
			switch (((Double) curve).intValue()) {
				case 0:
					interpolator = new AccelerateDecelerateInterpolator();
					break;
				case 1:
					interpolator = new LinearInterpolator();
					break;
				case 2:
					interpolator = new AccelerateInterpolator();
					break;
				case 3:
					interpolator = new DecelerateInterpolator();
					break;
				case 4:
					interpolator = new AccelerateDecelerateInterpolator();
					break;
				default:
					interpolator = new AccelerateDecelerateInterpolator();
					break;
			}
		}
		else
		if (curve instanceof LuaTable)
		{
			Object cubicBezier = ((LuaTable) curve).getTable("cubicBezier");
			// A table without a cubicBezier entry is read as the four control points itself. With
			// either form, any count other than four falls back to the default.
			if (cubicBezier != LuaNil.nil)
			{
				Vector controlPoints = ((LuaTable) cubicBezier).list;
				if (controlPoints != null && controlPoints.size() == 4)
				{
					interpolator = createCubicBezier(controlPoints);
				}
			}
			else
			{
				Vector controlPoints = ((LuaTable) curve).list;
				if (controlPoints != null && controlPoints.size() == 4)
				{
					interpolator = createCubicBezier(controlPoints);
				}
			}
		}

		// Any unrecognised curve type, including null, gets accelerate-decelerate.
		if (interpolator == null) {
			interpolator = new AccelerateDecelerateInterpolator();
		}

		return interpolator;
	}
	
	/**
	 * This animation now plays on the view: an earlier animator that the widget still holds stops
	 * its own.
	 */
	public void finishAnimations()
	{
		// Cleanup is skipped when the widget holds no animator or already holds this one.
		WidgetAnimator current = this.widget.getAnimationObject();
		if (current != null && current != this) {
			current.cleanAnimations(false);
		}
	}

	// Override in subclasses to clean up animations
	public void cleanAnimations(boolean removeAll)
	{
		// Default implementation: no-op
	}
}
