package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down selector (a Spinner) whose rows and shown value follow the widget's skins, line mode
 * and padding; its height can be stretched to the box it sits in.
 */
public final class AdjustableScroll extends Spinner {
    SpinnerAdapter items;
    ArrayList<View> views;
    private ArrayList<SpinnerViewHolder> holders = new ArrayList<SpinnerViewHolder>();
    int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    Rect padding;
    boolean singleLine = true;
    boolean dropDownSingleLine = true;
    TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
    TextUtils.TruncateAt dropDownEllipsize = TextUtils.TruncateAt.END;
    TextUtils.TruncateAt savedEllipsize;
    TextUtils.TruncateAt savedDropDownEllipsize;
    private WidgetStyle normalSkin;
    private WidgetStyle focusSkin;
    private boolean fillHeight;

    public AdjustableScroll(Context context) {
        // MODE_DROPDOWN makes the rows show as a drop-down list rather than a dialog.
        super(context, MODE_DROPDOWN);
        this.items = new SpinnerAdapter(this, context);
        setAdapter(this.items);
    }

    public final void setSkins(WidgetStyle normal, WidgetStyle focus) {
        this.normalSkin = normal;
        this.focusSkin = focus;
    }

    public final void setFillHeight(boolean fill) {
        this.fillHeight = fill;
    }

    final void addViewHolder(SpinnerViewHolder holder) {
        this.holders.add(holder);
    }

    /**
     * Gives a row the focus skin's text look when focused, else the normal skin's; without a skin
     * the default text style.
     */
    static void applyTextAppearance(AdjustableScroll owner, TextView view, boolean focused) {
        // The focus skin is used only when the row is focused and that skin is set; otherwise the
        // normal skin, which may itself be null.
        WidgetStyle style = focused && owner.focusSkin != null ? owner.focusSkin : owner.normalSkin;
        if (style != null) {
            style.applyColorStyle(view);
        } else {
            WidgetStyle.applyTextStyle(view, false, false);
        }
    }

    /**
     * With fill height on, stretches the selector to the given inner height of its box.
     */
    public final void fitHeight(int height) {
        // Acts only when filling and the measured height differs, so a selector that already fits
        // causes no extra layout pass.
        if (this.fillHeight && getMeasuredHeight() != height) {
            setMinimumHeight(height);
            requestLayout();
        }
    }
}
