/*
 * Lists what the date picker widget's code calls on its view. It sets the date and its limits, the
 * text format and skins, padding, insets and layout weight, and the listeners for a change, a
 * cancel and touches. It reads back the day, month, year and formatted text.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.animation.CancelCallback;
import app.animation.TouchListener;

/**
 * A calendar field that opens the platform date picker: its date (0-based month), limits, format,
 * skins, layout and the callbacks for a picked date and a cancel.
 */
public interface DatePickerWidget {
    void setContentGravity(int gravity);

    void setTextGravity(int gravity);

    void setStateListener(StateSink sink);

    void setCallback(BooleanToggleCallback callback);

    void setCancelListener(CancelCallback callback);

    void setTouchListener(TouchListener touchListener);

    void setIconName(String iconName);

    void setCustomFormat(String format);

    void setContentDescriptionPrefix(String text);

    /**
     * setMinDate and setMaxDate take their arguments in the same order: date, month, year.
     */
    void setDate(int date, int month, int year);

    void setLayoutInsets(int[] insets);

    void setMinDate(int date, int month, int year);

    void setMaxDate(int date, int month, int year);

    void clearMinDate();

    void clearMaxDate();

    void setUnfocusedSkin(WidgetStyle skin);

    void setFocusedSkin(WidgetStyle skin);

    void setPaddingRect(int[] padding);

    void cleanup();

    void clear();

    void setVisibilityState(int attributeId, int visibility);

    void initLayout();

    View getInnerView();

    String getFormattedDate();

    int getDay();

    int getMonth();

    int getYear();

    View getView();

    void setFocus();

    void setFormat(String format);

    void setWeight(float weight);

    void setFullWidth(boolean isAutoGrowEnabled);

    void applyBackground(boolean focused);

    void setClickEnabled(boolean clickEnabled);
}
