/*
 * Wraps a Switch in its own LinearLayout container. Size, weight, gravity, margins and visibility
 * go to the container, while the switch draws styled labels and a styled track. Callers configure
 * it through the setters, call attachToContainer, and place the view returned by getContainer in a
 * parent. A WidgetStyle given to setStyle drives applyStyle, which rebuilds the label spans, the
 * thumb and a checked/unchecked track selector behind SDK version checks. The height of a default
 * switch is measured once and shared by all instances as the track height.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.animation.PaddedDrawable;

import com.solvavo.android.KonyMain;

final public class StyledSwitch extends Switch implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shared by every instance and measured in the first constructor call; applyStyle uses it as
     * the track height and styles labels only while it is positive.
     */
    private static int switchHeight = -1; //measured height of a default switch

    /**
     * Parent wrapped around the switch; this view, not the switch, is what callers put into their
     * layouts.
     */
    private LinearLayout container = null;

    /**
     * Size, weight, gravity and margins of the container within its parent; applied by
     * attachToContainer and refreshLayout.
     */
    private LinearLayout.LayoutParams containerParams = null;

    private LinearLayout.LayoutParams switchParams = null;

    private WidgetStyle style = null;
    private Rect paddingRect = null, marginRect = null;
    /**
     * Track drawables, created on the first styled pass and reused by later ones.
     */
    private PaddedDrawable uncheckedDrawable = null, checkedDrawable = null;
    /**
     * Guards attachToContainer so the switch is added to the container only once.
     */
    private boolean attached = false;

    public StyledSwitch(final Context context) {
        super(context);
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        switchParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        AccessibilityManager manager = (AccessibilityManager) KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        //make the switch focusable for accessibility only below sdk 16
        if (manager.isEnabled() && KonyMain.mSDKVersion < 16) {
            setFocusable(true);
        }

        if (switchHeight == -1) {
            //measure a default switch once to get its height
            Switch widget = new Switch(context);
            // Measure specs of 0 mean UNSPECIFIED, so the default switch reports its natural
            // height.
            widget.measure(0, 0);
            switchHeight = widget.getMeasuredHeight();
        }
    }

    public static void initStatics() {

    }

    /**
     * Only edits the params object that attachToContainer uses to add the switch to the container.
     */
    final public void setMatchHeight(final boolean fill) {
        //match parent or wrap content for the switch inside the container
        switchParams.height = fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public final void setContentGravity(final int gravity) {
        containerParams.gravity = gravity;
        //assign corresponding gravity to container
        //so that the container does proper layout
        container.setGravity(gravity);
    }

    public final void propagateDuplicateState(final boolean duplicate) {
        container.setDuplicateParentStateEnabled(duplicate);
        setDuplicateParentStateEnabled(duplicate);
    }

    /**
     * Expects left, top, right and bottom in that order; an array with fewer than four entries
     * throws an index exception.
     */
    public final    void setContainerMargins(int[] margins) {
        marginRect = new Rect();
        marginRect.left = margins[0];
        marginRect.top = margins[1];
        marginRect.right = margins[2];
        marginRect.bottom = margins[3];
        LayoutUtils.applyMargins(margins, container, containerParams);
    }

    /**
     * The label and style are applied only on SDK 16 and above, and labels are shown only on 21
     * and above; null text changes nothing.
     */
    public final void setOffLabel(final String text) {
        if (text != null) {
            if (KonyMain.mSDKVersion >= 16) {
                setTextOff(text);
                applyStyle();
            }
            if (KonyMain.mSDKVersion >= 21) {
                setShowText(true);
            }
        }
    }

    public final void setSwitchPadding(int[] padding) {
        paddingRect = new Rect();
        paddingRect.left = padding[0];
        paddingRect.top = padding[1];
        paddingRect.right = padding[2];
        paddingRect.bottom = padding[3];
        setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
    }

    /**
     * Unlike setOffLabel, this enables showText on SDK 21 and above even when text is null.
     */
    public final void setOnLabel(final String text) {
        if (text != null && KonyMain.mSDKVersion >= 16) {
            setTextOn(text);
            applyStyle();
        }
        if (KonyMain.mSDKVersion >= 21) {
            setShowText(true);
        }
    }

    /**
     * Sets only the container's height; the switch's own height is left as it is.
     */
    @Override
    final public void setHeight(final int height) {
        containerParams.height = height;
    }

    /**
     * A width of 0 with a weight lets a horizontal LinearLayout parent share its spare width by
     * weight.
     */
    final public void setWeight(final float weight) {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    @Override
    final public void setWidth(final int width) {
        containerParams.width = width;
        super.setWidth(width);
    }

    final public void cleanup() {
        //clear the container background
        container.setBackgroundDrawable(null);
    }

    @Override
    final protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * With selector -1 the switch is only visible or gone, and the container always gets the raw
     * flag. For example, selector -1 with flag 4 makes the switch gone and the container
     * invisible.
     */
    final public void setVisibilityState(final int selector, final int flag) {
        //gone - 8, invisible - 4, visible - 0
        if (selector == -1) {
            setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
        } else {
            setVisibility(flag);
        }
        //also to the container
        container.setVisibility(flag);
    }

    /**
     * Adds the switch, styles it, applies the container params, and tags the container with this
     * switch so that code holding only the container can reach it.
     */
    final public void attachToContainer() {
        if (!attached) {
            //add to viewgroup
            container.addView(this, switchParams);
            applyStyle();
            //set the layout to container
            container.setLayoutParams(containerParams);
            //set the object to container
            container.setTag(this);
            attached = true;
        }
    }

    public final View getContainer() {
        return container;
    }

    /**
     * Does nothing until a style is set. Labels get color spans and an optional underline when the
     * default height is known and the SDK is 14 or above. On 16 and above the track becomes a
     * checked/unchecked selector of padded drawables, with a custom thumb when getMarginRight is
     * non-zero.
     */
    final public void applyStyle() {
        if (style != null) {
            if (switchHeight > 0 && style != null && KonyMain.mSDKVersion >= 14) {
                final int color1 = style.getMinHeight();
                final int color2 = style.getMaxHeight();
                style.getTextSize();
                final int fontStyle = style.getFontStyle();
                setSwitchTypeface(style.getTypeface(), fontStyle);
                CharSequence sOffText = getTextOff();
                SpannableString offText = new SpannableString(sOffText);
                offText.setSpan(new ForegroundColorSpan(color1), 0, sOffText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                CharSequence onText = getTextOn();
                SpannableString onSpanText = new SpannableString(onText);
                onSpanText.setSpan(new ForegroundColorSpan(color2), 0, onText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (style.isUnderlineText()) {
                    offText.setSpan(new UnderlineSpan(), 0, sOffText.length(), 0);
                    onSpanText.setSpan(new UnderlineSpan(), 0, onText.length(), 0);
                }
                setTextOff(offText);
                setTextOn(onSpanText);
                if (KonyMain.mSDKVersion >= 21) {
                    setShowText(true);
                }
            }
            if (KonyMain.mSDKVersion >= 16) {
                // Each drawable is built only once from its style value; later styles re-apply
                // height, corners and border to the same objects.
                if (checkedDrawable == null) {
                    checkedDrawable = new PaddedDrawable(style.getMarginLeft());
                }
                if (uncheckedDrawable == null) {
                    uncheckedDrawable = new PaddedDrawable(style.getMarginTop());
                }
                if (checkedDrawable != null && uncheckedDrawable != null) {
                    checkedDrawable.setIntrinsicHeight(switchHeight);
                    uncheckedDrawable.setIntrinsicHeight(switchHeight);
                    final int borderWidth = style.getBorderWidth();
                    final int borderColor = style.getBorderColor();
                    if (style.isRoundedCorners()) {
                        checkedDrawable.applyRoundedCorners();
                        uncheckedDrawable.applyRoundedCorners();
                    }
                    checkedDrawable.setBorder(borderWidth, borderColor);
                    uncheckedDrawable.setBorder(borderWidth, borderColor);
                    if (style.getMarginRight() != 0) {
                        final PaddedDrawable thumbD = new PaddedDrawable(style.getMarginRight());
                        thumbD.applyRoundedCorners();
                        // Pads the thumb by the border width on all four sides.
                        if (borderWidth > 0) {
                            thumbD.setPadding(new Rect(borderWidth, borderWidth, borderWidth, borderWidth));
                        }
                        setThumbDrawable(thumbD);
                    }
                    // The selector picks the checked or unchecked drawable by state, and setting a
                    // constant size makes it report one size for both.
                    final StateListDrawable selector = new StateListDrawable();
                    selector.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
                    selector.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
                    setTrackDrawable(selector);
                    ((DrawableContainer.DrawableContainerState)selector.getConstantState()).setConstantSize(true);
                }
            }
        }
    }

    /**
     * Re-applies the style, the container params and the tag after attach, for changes made later.
     */
    final public void refreshLayout() {
        applyStyle();
        //reapply the container layout
        container.setLayoutParams(containerParams);
        //set the object to container
        container.setTag(this);
    }

    /**
     * Takes effect only above SDK 3. A flag of 1 or 0 sets focusability and other values leave it
     * unchanged. Null text removes the switch from accessibility on SDK 16 and above, and clears
     * its description below 16.
     */
    final public void setAccessibilityState(final String alternativeTxt, final int flag) {
        if (KonyMain.mSDKVersion > 3) { //setContentDescription
            switch (flag) {
            case 1:
                setFocusable(true);
                break;
            case 0:
                setFocusable(false);
                break;
            }
            if (alternativeTxt != null) {
                setContentDescription(alternativeTxt);
                if (KonyMain.mSDKVersion >= 16)
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                if (KonyMain.mSDKVersion >= 16)
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                else
                    setContentDescription("");
            }
        }
    }

    /**
     * Stores the style and applies it at once; a null style leaves the current look unchanged.
     */
    public final void setStyle(final WidgetStyle style) {
        this.style = style;
        applyStyle();
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    }

    @Override
    final protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    final protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
