/*
 * Builds a LinearLayout of CheckBox rows, one per CheckItem, and keeps an outer wrapper
 * LinearLayout that carries the group's layout params, gravity and margins. addItem creates each
 * CheckBox, tags it with its item, installs the shared checked and focus listeners and pads it by
 * the style border width. Those listeners call back into applyFocusStyle and applyNormalStyle.
 * Unless programmaticChange is set, they also call the SelectionListener. The wrapper holds this
 * group only after attachWrapper has run. Size, elevation and outline setters fan out over the
 * items present at call time.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.TouchListener;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class CheckBoxGroup extends LinearLayout implements ScalableView
{
	/**
	 * CheckItem objects in insertion order; index i matches child view i because addItem appends
	 * to both and clearItems empties both.
	 */
	ArrayList items;
	private Context context = null;
	/**
	 * Static, so the border padding is computed by the first addItem in the process and then
	 * shared by every group; -1 means not yet computed.
	 */
	private static int defaultHeight = -1;
	/**
	 * Params for the wrapper, not this view; gravity, margin, width, weight and height setters
	 * write here, and attachWrapper or applyLayoutParams applies them.
	 */
	private LinearLayout.LayoutParams layoutParams = null;
	private LinearLayout.LayoutParams childLayoutParams = null;
	SelectionListener listener = null;

	private WidgetStyle normalStyle = null;
	private WidgetStyle focusStyle = null;
	private Drawable focusBackground = null;
	/**
	 * Four-value arrays here are ordered left, top, right, bottom.
	 */
	private int[] margins = { 0, 0, 0, 0 };
	private int[] paddings = { 0, 0, 0, 0 };
	/**
	 * Native padding of the most recently added check box, captured before group padding is added,
	 * so setScalePercent can rebuild from it without compounding.
	 */
	private int[] itemPaddings = { 0, 0, 0, 0 };
	private LinearLayout wrapper = null;
	private Drawable checkedImage;
	private Drawable uncheckedImage;
	/**
	 * Set around setChecked calls made by the group itself so GroupCheckedListener does not report
	 * them to the SelectionListener.
	 */
	boolean programmaticChange;
	// NOTE: keep a copy of the scale percent, so clients can refresh its state
	private int scalePercent;
	private boolean attached = false;
	/**
	 * One listener instance serves every check box; it restyles whichever view it is handed.
	 */
	private OnFocusChangeListener focusListener = new GroupFocusListener(this);

	/**
	 * Shared by all check boxes; it finds the item through the view tag.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new GroupCheckedListener(this);
	/**
	 * Receives every touch event intercepted by this group; cleared in cleanup.
	 */
	TouchListener touchListener;
	private boolean interactive = false;

	
	@Override
	public final void setScalable(boolean interactive) {
		this.interactive = interactive;
	}
	
	/**
	 * Constructor
	 * Creates the wrapper layout, the layout params and the item list
	 */
	public CheckBoxGroup(Context ctx)
	{
		super(ctx);
		context = ctx;
		wrapper = new LinearLayout(ctx);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
		childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
		items = new ArrayList();
	}
	
	/**
	 * Set the gravity of the CheckBoxGroup's wrapper
	 * @param gravity Value from Gravity class
	 */
	public final void setContentGravity(int gravity) {
		layoutParams.gravity = gravity;
		wrapper.setGravity(gravity);
	}
	
	/**
	 * Set the visibility of the CheckBoxGroup
	 * @param visibility View.VISIBLE or View.GONE
	 */
	public final void setVisibilityAll(int visibility) {
		setVisibility(visibility);
		wrapper.setVisibility(visibility);
	}
	
	public final void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Reads the styles, images and paddings at creation time, so set them before adding items.
	 */
	public final void addItem(CheckItem item)
	{
		// Extra padding is the larger of the two style border widths, with a negative normal width
		// clamped to 0; normal 2 and focus 3 gives 3.
		if(defaultHeight == -1) {
			int max = 0;
			if(normalStyle != null) {
				max = normalStyle.getBorderWidth();
				max = max < 0 ? 0 : max;
			}
			if(focusStyle != null) {
				int t = focusStyle.getBorderWidth();
				max = t >= max ? t : max;
			}
			defaultHeight = max;
		}
		
		items.add(item);
		item.checkBox = new CheckBox(context);
		item.checkBox.setText(item.value);
		
        // With no description, the box is hidden from accessibility on version 16 and above, where
        // setImportantForAccessibility exists.
        if(item.description!=null)
        {
        	item.checkBox.setContentDescription(item.description);
        }
        else if(KonyMain.mSDKVersion >=16){
        	item.checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

		
		if (normalStyle != null) {
			// Stored on the item so applyNormalStyle can restore it after focus or checked styling
			// replaced it.
			item.background = normalStyle.createBackgroundDrawable();
		}
		// The tag is how both shared listeners and applyNormalStyle get from a view back to its
		// CheckItem.
		item.checkBox.setTag(item);
		item.checkBox.setOnCheckedChangeListener(checkedListener);

        // A custom image for one state gets the bundled default for the other, so the state list
        // always has both a checked and an unchecked entry.
        if (checkedImage != null || uncheckedImage != null) {
        	CheckBox checkBox = item.checkBox;
            StateListDrawable d = new StateListDrawable();

            if (checkedImage != null) {
                d.addState(new int[] { android.R.attr.state_checked }, checkedImage);
            } else {
                KonyMain.getActContext();
                d.addState(new int[] { android.R.attr.state_checked }, WidgetStyle.loadDrawable("btn_check_on.png"));
            }

            if (uncheckedImage != null) {
                // A negated state attribute matches when the state is absent, so this entry covers
                // the unchecked box.
                d.addState(new int[] { -android.R.attr.state_checked }, uncheckedImage);
            } else {
                KonyMain.getActContext();
                d.addState(new int[] { -android.R.attr.state_checked }, WidgetStyle.loadDrawable("btn_check_off.png"));
            }

            checkBox.setButtonDrawable(d.mutate());
        }

		item.checkBox.setOnFocusChangeListener(focusListener);
		// Runs after setTag, since applyNormalStyle reads the tag to find the stored background.
		applyNormalStyle(item.checkBox);
		// Remember the check box's own padding and add the group padding and border to it
		if (item != null) {
			itemPaddings[0] = item.checkBox.getPaddingLeft();
			itemPaddings[2] = item.checkBox.getPaddingRight();
			itemPaddings[1] = item.checkBox.getPaddingTop();
			itemPaddings[3] = item.checkBox.getPaddingBottom();
			// Each side is group padding plus border padding plus native padding; group left 4,
			// border 3 and native 6 give left padding 13.
			item.checkBox.setPadding(paddings[0] + defaultHeight + itemPaddings[0],
			    paddings[1] + defaultHeight + itemPaddings[1],
			    paddings[2] + defaultHeight + itemPaddings[2],
			    defaultHeight + paddings[3] + itemPaddings[3]);
		}
		// The box becomes a child of this group, not of the wrapper.
		addView(item.checkBox);
	}
	
	/**
	 * Checks only the first item whose key matches and never unchecks others; the flag suppresses
	 * the selection callback, though the box is still restyled. An unmatched key does nothing.
	 */
	public final void checkItemByKey(String key) {
		CheckItem item;
		for (int i = 0; i < items.size(); i ++) {
			item = (CheckItem)items.get(i);
			if (item.key.equals(key)) {
				programmaticChange = true;
				item.checkBox.setChecked(true);
				programmaticChange = false;
				break;
			}
		}
	}
	
	/**
	 * Only affects items added after this call, because addItem builds each state list.
	 */
	public final void setCheckedImage(String stckedImage) {
		checkedImage = WidgetStyle.loadDrawable(stckedImage);
	}

	public final void setUncheckedImage(String unstckedImage) {
		uncheckedImage = WidgetStyle.loadDrawable(unstckedImage);
	}
	
	/**
	 * Set orientation of the CheckBoxGroup
	 */
	public final void setItemOrientation(int orientation)
	{
		super.setOrientation(orientation);
	}

	@Override
	public final void setScalePercent(int scalePercent) {
		this.scalePercent = scalePercent;
		int[] paddings = { 0, 0, 0, 0 };
		paddings[0] = this.paddings[0] * scalePercent / 100;
		paddings[1] = this.paddings[1] * scalePercent / 100;
		paddings[2] = this.paddings[2] * scalePercent / 100;
		paddings[3] = this.paddings[3] * scalePercent / 100;
		
		paddings[0] += defaultHeight + itemPaddings[0];
		paddings[1] += defaultHeight + itemPaddings[1];
		paddings[2] += defaultHeight + itemPaddings[2];
		paddings[3] += defaultHeight + itemPaddings[3];
		for (int i = 0; i < getChildCount(); i ++) {
			getChildAt(i).setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
		}
	}
	
	/**
	 * A description makes the group itself focusable and announced; without one it is made
	 * unfocusable, and below version 16 its description is emptied instead.
	 */
	public final void setAccessibilityDescription(String description) {
		
		if(description!=null){
			setContentDescription(description);
			if(KonyMain.mSDKVersion >=16){
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
			setFocusable(true);
		}else{
			
			if(KonyMain.mSDKVersion >=16){
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				setFocusable(false);
			}else{
				setContentDescription("");
				setFocusable(false);
			}
		}
	}
	
	/**
	 * Does nothing without a focus style; every box receives the same focusBackground drawable.
	 */
	public final void applyFocusStyle(TextView v) {
    	if (focusStyle != null) {
    		focusStyle.applyColorStyle(v);
			v.setBackgroundDrawable(focusBackground);
    	}
	}
	
	/**
	 * Convenience method for setting margins for the entire CheckBoxGroup
	 */
	public final void setMargins(int[] margins) {
		// Copies exactly four values, so the array needs at least four entries; the margins go to
		// the wrapper, not this view.
		for (int i = 0; i < 4; i ++) {
			this.margins[i] = margins[i];
		}
		LayoutUtils.applyMargins(margins, wrapper, layoutParams);
	}

	/**
	 * Restores the item's stored background, which may be null; views without a CheckItem tag keep
	 * their background.
	 */
	public final void applyNormalStyle(TextView v) {
		if (normalStyle != null) {
			normalStyle.applyColorStyle(v);
			CheckItem item = (CheckItem) v.getTag();
			if (item != null) {
				v.setBackgroundDrawable(item.background);
			}
		}
	}
	
	/**
	 * Stored only: existing boxes pick it up through setScalePercent or reapplyScale, new ones
	 * through addItem.
	 */
	public final void setPaddings(int[] paddings) {
		for (int i = 0; i < 4; i ++) {
			this.paddings[i] = paddings[i];
		}
	}
	
	/**
	 * Clears the focus drawable's callback before recycling it and drops item backgrounds; items
	 * and their views stay in place.
	 */
	public final void cleanup() {
		if (focusBackground != null) {
			focusBackground.setCallback(null);
			WidgetStyle.recycleDrawable(focusBackground);
		}
		CheckItem item;
		if (items != null) {
			int size = items.size();
			for (int i = 0; i < size; i ++) {
				item = (CheckItem) items.get(i);
				if (item != null) {
					item.background = null;
				}
			}
		}
		touchListener = null;
	}
	
	public final void setNormalStyle(WidgetStyle normalStyle) {
		this.normalStyle = normalStyle;
	}
	
	/**
	 * The flag makes repeat calls no-ops, since adding this view to the wrapper again would throw
	 * because it already has a parent.
	 */
	public final void attachWrapper() {
		if (!attached) {
			wrapper.setLayoutParams(layoutParams);
			wrapper.addView(this, childLayoutParams);
			attached = true;
		}
	}

	public final View getWrapper() {
		return wrapper;
	}
	
	/**
	 * @exclude
	 */
	public final void refreshStyle() {
		setNormalStyle(normalStyle);
		setFocusStyle(focusStyle);
		if (isFocused()) {
			setFocusState(true);
		} else {
			setFocusState(false);
		}
	}
	
	@Override
	public final void reapplyScale() {
		setScalePercent(scalePercent);
	}
	
	@Override
	public final boolean isFocusRequested() {
		return interactive;
	}

	/**
	 * A null style is ignored, keeping the previous focus style and background.
	 */
	public final void setFocusStyle(WidgetStyle focusStyle) {
		if (focusStyle != null) {
			this.focusStyle = focusStyle;
			focusBackground = this.focusStyle.createBackgroundDrawable();
		}
	}
	
	public final void clearItems() {
		removeAllViews();
		items.clear();
	}
	
	/**
	 * Only checked boxes are touched; the flag keeps the SelectionListener silent while the
	 * checked listener still returns them to normal styling.
	 */
	public final void uncheckAll() {
		programmaticChange = true;
		CheckItem item;
		for (int i = 0; i < items.size(); i ++) {
			item = (CheckItem) items.get(i);
			if (item.checkBox.isChecked()) {
				item.checkBox.setChecked(false);
			}
		}
		programmaticChange = false;
	}
	
	/**
	 * Returns the CheckItem objects in item order; the array is empty when nothing is checked.
	 */
	public final Object[] getCheckedItems() {
		ArrayList checked = new ArrayList();
		CheckItem item;
		for (int i = 0; i < items.size(); i ++) {
			item = (CheckItem) items.get(i);
			if (item.checkBox.isChecked()) {
				checked.add(item);
			}
		}
		return checked.toArray();
	}

	public final void applyLayoutParams() {
		wrapper.setLayoutParams(layoutParams);
	}
	
	/**
	 * The listener sees each event passing down to the children, but the return value still comes
	 * from LinearLayout, so the listener cannot take over the gesture.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			touchListener.handleTouch(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

   /**
     * Sets elevation to the check box of each item
     * @param elevation Elevation value that has to be set to each <code>CheckItem</code> check box
     */

	@Override
	public final void setElevation(float elevation) {
		// The value goes to each current check box; this group's own elevation is left unchanged.
		CheckItem item;
		int count = items.size();
		for (int i = 0; i < count; i ++) {
			item  = (CheckItem)items.get(i);
			if (item.checkBox != null) {
				item.checkBox.setElevation(elevation);
			}
		}
	}
    /**
     * Sets height to the container and also to sub container
     * @param val Height value that has to be set to the <code>CheckItem</code> container
     */	
	public final void setHeight(int val) {
	    // Vertically the height is split with integer division, 100 over 3 items giving 33 each;
	    // horizontally each box gets the full value. With no items only the wrapper params change.
	    layoutParams.height = val;
	    int size = items.size();
	    if (getOrientation() == VERTICAL) {
	      for (int i =0; i < size; i++) {
	        ((CheckItem)items.get(i)).checkBox.setHeight(val / size);
	      }
	    } else {
	      for (int i =0; i < size; i++) {
	        ((CheckItem)items.get(i)).checkBox.setHeight(val);
	      }
	    }
	}
	
    /**
     * Sets outline provider to the check box of each <code>CheckItem</code>
     * @param outlineProvider ViewOutlineProvider instance which has to be applied to each <code>CheckItem</code> check box
     */

  @TargetApi(21)
  @Override
  public final void setOutlineProvider(ViewOutlineProvider outlineProvider) {
    // Like setElevation, this applies to the current check boxes and not to the group view.
    CheckItem item;
    int count = items.size();
    for (int i = 0; i < count; i ++) {
      item  = (CheckItem)items.get(i);
      if (item.checkBox != null) {
        item.checkBox.setOutlineProvider(outlineProvider);
      }
    }
  }
	
	/**
	 * Set the layout weight value for this CheckBoxGroup Container
	 * @param val Weight of the checkbox 
	 */
	public final void setWeight(float val) {
	    // Width 0 lets the weight alone size the wrapper inside a parent LinearLayout.
	    layoutParams.width = 0;
	    layoutParams.weight = val;
	}
	
	/**
	 * Set the width of the CheckBoxGroup Container
	 * @param width Amount of desired width for the horizontal CheckBoxGroup
	 */
	public final void setWidth(int width) {
	    // Horizontally the width is split evenly, 300 over 4 items giving 75 each; vertically each
	    // box gets the full width.
	    layoutParams.width = width;
	    int size = items.size();
	    if (getOrientation() == HORIZONTAL) 
	    {
	        for (int i =0; i < size; i++)
	          ((CheckItem)items.get(i)).checkBox.setWidth(width / size);
	    }
	    else 
	    {
	        for (int i =0; i < size; i++) {
	          ((CheckItem)items.get(i)).checkBox.setWidth(width);
	        }
	    }
	}
	
	/**
	 * Only losing focus has an effect: each item gets a fresh normal-style background, or none,
	 * and normal colours are reapplied.
	 */
	public final void setFocusState(boolean focus) {
		if (!focus) {
			int size = items.size();
			CheckItem item;
			// Reset the background for each item to default
			// TODO: apply the default background implicitly
			for (int i = 0; i < size; i ++) {
				item = (CheckItem) items.get(i);
				if (item != null) {
					if (normalStyle != null) {
						item.background = normalStyle.createBackgroundDrawable();
					} else {
						item.background = null;
					}
					applyNormalStyle(item.checkBox);
				}
			}
		}
	}
	
	/**
	 * Enable or Disable all the items of the CheckBoxGroup
	 */
	public final void setItemsEnabled(boolean enabled) {
		for(int i=0;i<items.size();i++) {
		CheckItem item = (CheckItem)items.get(i);
		item.checkBox.setEnabled(enabled);
		}
	}
	
	
}
