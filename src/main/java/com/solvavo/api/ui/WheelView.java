/*
 * Builds a row of wheel columns inside an outer container and reports a selection in any column to
 * one listener as a column index and an entry. Each column gets an adapter over a copy of the
 * caller's items. The style setters only store values. applyStyle, which setMode, attachToParent
 * and refreshLayout all call, pushes the text style, highlight colour and backgrounds into every
 * column and sets this view's own padding and background for the current mode. innerParams and
 * outerParams size the container and this view inside it.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build.VERSION_CODES;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import app.animation.TouchListener;

public final class WheelView extends LinearLayout implements WheelSelectionHandler {

    /**
     * Receives the column index and the entry; while it is null, selections are dropped.
     */
    private WheelSelectionListener listener;
    // 2001 draws a framed gradient background, 2000 uses the normal style's background
    private int styleMode = KonyMain.platformVersion < 7000 ? 2001 : 2000;
    /**
     * Read only when applyStyle runs.
     */
    private WidgetStyle normalStyle, highlightStyle;
    /**
     * Holds this view once attachToParent runs; getContainer exposes it for the caller to place.
     */
    private LinearLayout container;
    /**
     * outerParams place this view inside the container; innerParams belong to the container itself
     * and take effect on attachToParent or refreshLayout.
     */
    private LayoutParams outerParams, innerParams;
    private Context context;
    /**
     * Resolved once when the class loads and used as the item layout for every column's adapter.
     */
    private static final int ITEM_LAYOUT_ID = KonyMain.getActContext().getResources().getIdentifier("wheel_item", "layout", KonyMain.getActContext().getPackageName());
    /**
     * Read by each WheelItemView on every touch; cleanup clears it.
     */
    TouchListener touchListener;

    public WheelView(Context context) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        outerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        innerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only columns present at this moment get this view as their handler, so call this after the
     * columns are added.
     */
    public final void setListener(WheelSelectionListener listener) {
        this.listener = listener;
        int childCount = getChildCount();

        for(int i = 0; i < childCount; i++) {
            WheelColumn wheelItemView = (WheelColumn) getChildAt(i);
            if (listener != null && wheelItemView != null) {
                wheelItemView.setSelectionHandler(this);
            }
        }
    }
    
    @Override
    public final void onSelection(WheelColumn view, WheelItem selectedItem) {
        // Linear search for the column's position. With three columns and the middle one
        // reporting, the index is 1. If the view is not a child, the index ends equal to the child
        // count.
        int selectedIndex = 0;
        for (int childCount = getChildCount(); selectedIndex < childCount; selectedIndex++) {
        	if (view == getChildAt(selectedIndex)) {
        		break;
        	}
        }
        if (listener != null) {
            // The cast requires the adapters to hold WheelEntry items.
            listener.onItemSelected(selectedIndex, (WheelEntry) selectedItem);
        }
    }
    
    /**
     * Reuses the column already at index, or creates one and inserts it there.
     */
    public final void addColumn(int index, Collection items, int weight) {
        WheelColumn wheelItemView = (WheelColumn)getChildAt(index);
        if (wheelItemView == null) {
            wheelItemView = new WheelItemView(this, context, 1985, styleMode);
            addView(wheelItemView, index);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // weight is a percentage. For example, 50 gives width 0 and weight 0.5, 100 fills the
        // parent, and 0 or less keeps wrap content.
        if (weight > 0 && weight != 100) {
            params.width = 0;
            params.weight = (float) weight / 100f;
        } else if (weight == 100) {
            params.width = LayoutParams.MATCH_PARENT;
        }
        params.gravity = Gravity.CENTER;
        wheelItemView.setLayoutParams(params);
        // The items are copied into a new list, so later changes to the caller's collection do not
        // reach the column.
        wheelItemView.setAdapter(new WheelAdapter(Objects.requireNonNull(wheelItemView), context, ITEM_LAYOUT_ID, new ArrayList<>(items)));
    }

    /**
     * Unlike addColumn, this does nothing when there is no column at index.
     */
    public final void setItemsAt(int index, Collection items) {
        WheelColumn wheelItemView = (WheelColumn) getChildAt(index);
        if (wheelItemView != null) {
            wheelItemView.setAdapter(new WheelAdapter(Objects.requireNonNull(wheelItemView), context, ITEM_LAYOUT_ID, new ArrayList<>(items)));
        }
    }

    public final void setItemColor(int index, int workingColour) {
        ((WheelColumn) getChildAt(index)).setItemColor(workingColour);
    }

    /**
     * On JELLY_BEAN and later, a null description takes this view out of accessibility. Earlier
     * versions clear the description instead, and SDK level 3 or lower is left untouched.
     */
    public final void setAccessibilityDescription(String accessDescription) {
        if (KonyMain.mSDKVersion > 3) {
            if (accessDescription != null) {
                setContentDescription(accessDescription);
                if (KonyMain.mSDKVersion >= VERSION_CODES.JELLY_BEAN) {
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else if (KonyMain.mSDKVersion >= VERSION_CODES.JELLY_BEAN) {
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                setContentDescription("");
            }
        }
    }
    
    /**
     * The margins go to the container through innerParams, not to this view.
     */
    public final void setInnerMargins(int[] images) {
        LayoutUtils.applyMargins(images, container, innerParams);
    }

    /**
     * Updates every column, then restyles at once.
     */
    public final void setMode(int mode) {
        styleMode = mode;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((WheelColumn) getChildAt(i)).setMode(mode);
        }
        applyStyle();
    }

    /**
     * The order is left, top, right, bottom, and at least four values are needed. A later
     * applyStyle in mode 2000 or 2001 overwrites this padding.
     */
    public final void setPaddingValues(int[] images) {
        Rect rect = new Rect();
        rect.left = images[0];
        rect.top = images[1];
        rect.right = images[2];
        rect.bottom = images[3];
        setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }
    
    /**
     * Removes this view from the container and drops every column; the selection listener is kept.
     */
    public final void cleanup() {
    	container.removeAllViews();
    	removeAllViews();
    	touchListener = null;
    }
    
    /**
     * Has no visible effect until applyStyle runs.
     */
    public final void setNormalStyle(WidgetStyle normalStyle) {
        if (this.normalStyle != normalStyle) {
            this.normalStyle = normalStyle;
        }
    }
    
    public final void attachToParent() {
        container.setLayoutParams(innerParams);
        setGravity(Gravity.CENTER);
        // The guard keeps repeated calls from adding this view to the container twice.
        if (container.indexOfChild(this) == -1) {
            container.addView(this, outerParams);
        }
        applyStyle();
    }
    
    public final View getContainer() { return container; }

    public final void setHighlightStyle(WidgetStyle highlightStyle) {
        if (this.highlightStyle != highlightStyle) {
            this.highlightStyle = highlightStyle;
        }
    }
    
    /**
     * Unlike cleanup, the container and the touch listener stay as they are.
     */
    public final void clearItems() {
        super.removeAllViews();
    }
    
    public final void applyStyle() {
        
        int childCount = getChildCount();
        WidgetStyle normalStyle = this.normalStyle;
        WidgetStyle highlightStyle = this.highlightStyle;
        
        // The text style comes from normalStyle, or falls back to a fixed default in mode 2000;
        // otherwise it stays null.
        WheelTextStyle paint = null;
        if(normalStyle != null){
            paint = new WheelTextStyle(normalStyle.getTextColor(),normalStyle.getTextSize(),normalStyle.getFontStyle(),normalStyle.getTypeface());
        }else if (styleMode == 2000) {
            paint = new WheelTextStyle(2130706432,18f,1,null);
        }

        for (int i = 0; i < childCount; i++) {
            WheelColumn wheelItemView = ((WheelColumn) getChildAt(i));
            Drawable normalBackground = null, highlightBackground = null;
            if (normalStyle != null) {
            	normalBackground = normalStyle.createBackgroundDrawable();
                // In mode 2000 each column's normal background is fully transparent, and the same
                // style's background is drawn once on this whole view below.
                if (styleMode == 2000) {
                    normalBackground.setAlpha(0);
                }
            }
            if (highlightStyle != null) {
                highlightBackground = highlightStyle.createBackgroundDrawable();
                wheelItemView.setHighlightColor(highlightStyle.getTextColor());
            } else if (styleMode == 2000) {
                wheelItemView.setHighlightColor(Color.BLACK);
            }
            wheelItemView.setBackgrounds(normalBackground, highlightBackground);
            wheelItemView.setTextStyle(paint);
        }
        // Mode 2001 frames the wheel in a rounded grey-black-grey gradient with 5 dp padding. A
        // mode other than 2000 or 2001 leaves the padding and background unchanged.
        if (styleMode == 2001) {
             GradientDrawable selectedRectangle = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{Color.GRAY, Color.BLACK, Color.GRAY});
            selectedRectangle.setCornerRadius(5f);
            selectedRectangle.setStroke(1, Color.BLACK);
            int padding = WidgetStyle.dpToPx(5);
            setPadding(padding, padding, padding, padding);
            setBackgroundDrawable(selectedRectangle);
        } else if (styleMode == 2000) {
            setPadding(0, 0, 0, 0);
            if (normalStyle != null) {
                setBackgroundDrawable(normalStyle.createBackgroundDrawable());
            }
        }
    }

    /**
     * Call this after setWeight or setFillWidth so the changed innerParams reach the container.
     */
    public final void refreshLayout() {
        container.setLayoutParams(innerParams);
        applyStyle();
    }

    public final void setWeight(float weight) {
        // Width 0 lets the weight alone size the container in a horizontal parent.
        innerParams.width = 0;
        innerParams.weight = weight;
    }

    /**
     * This replaces the width that setWeight set, but the stored weight is kept.
     */
    public final void setFillWidth(boolean isFillWidth) {
        innerParams.width = isFillWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        outerParams.width = !isFillWidth ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
    }
}
