/*
 * A text field that displays a date and opens a platform date picker dialog when tapped. The
 * chosen day, month and year live in package fields that the handler classes write directly, and
 * refreshState turns them into shown text and reports them to an optional StateSink. Views nest as
 * innerLayout, which getView returns, holding outerLayout, which holds this text view beside a
 * calendar icon. Skins must be set before text is shown or initLayout runs, because showText reads
 * both skins and the unfocused path of applyBackground reads unfocusedSkin.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.AppConfig;
import app.animation.CancelCallback;
import app.animation.TouchListener;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateField extends TextView implements View.OnCreateContextMenuListener, DatePickerWidget, ScalableView {
    private InnerLayout innerLayout;
    private ImageView iconView;
    private LinearLayout outerLayout;
    private Drawable focusedBackground = null;
    private Drawable unfocusedBackground = null;
    private WidgetStyle focusedSkin, unfocusedSkin;
    TouchListener touchListener;
    DatePickerDialog datePickerDialog;
    private StateSink stateListener;
    /**
     * Day, month and year of the chosen date, each -1 while unset; month is zero-based as in
     * Calendar, so 0 is January.
     */
    int year = -1;
    int month = -1;
    int day = -1;
    /**
     * SimpleDateFormat pattern, also shown as placeholder text while no full date is set, unless
     * customFormat is set.
     */
    String format = "dd/MM/yyyy";
    /**
     * Text made by refreshState for a complete date; empty until then, and it keeps its value
     * after clear.
     */
    private String formattedDate = "";
    /**
     * Picker bounds; 0 milliseconds, set here by the constructor and by clearMinDate and
     * clearMaxDate, means no bound.
     */
    private Calendar minDate = Calendar.getInstance();
    private Calendar maxDate = Calendar.getInstance();
    /**
     * Null leaves the picker's own calendar view setting untouched.
     */
    private Boolean calendarViewShown = null;
    private String customFormat;
    private LinearLayout.LayoutParams innerParams, outerParams, dateParams;
    private String contentDescriptionPrefix = "";
    /**
     * Unscaled padding from setPaddingRect; InnerLayout scales from these values so repeated
     * scaling does not compound.
     */
    Rect padding = null;
    /**
     * Set by DateSetHandler and reset on each click, so DismissHandler below API level 21 can tell
     * a cancel from a chosen date.
     */
    boolean dateSetByUser = false;
    CancelCallback cancelListener = null;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetHandler(this);
    private DialogInterface.OnDismissListener dismissListener = new DismissHandler(this);
    private DialogInterface.OnCancelListener onCancelListener = new CancelHandler(this);
    private OnClickListener clickListener = new ClickHandler(this);
    /**
     * Guards initLayout so outerLayout is added only once, since a view cannot be added to a
     * second parent.
     */
    private boolean layoutInitialized = false;

    /**
     * Public so the handlers can call it directly to switch backgrounds; it is also attached to
     * innerLayout for real focus changes.
     */
    public OnFocusChangeListener focusChangeListener = new FocusHandler(this);
    private String iconName = "ic_cal_icon.png";
    BooleanToggleCallback callback = null;
    private SimpleDateFormat dateFormat;

    public DateField(Context context) {
        super(context);
        iconView = new ImageView(context);
        setId(111);
        iconView.setId(222);

        innerLayout = new InnerLayout(this, context);
        outerLayout = new LinearLayout(context);

        innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Text and icon sit side by side in outerLayout; outerLayout itself joins innerLayout
        // later, in initLayout.
        outerLayout.addView(this, dateParams);
        outerLayout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        outerLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // The context menu, and so the Clear item, belongs to innerLayout, which is also the view
        // that takes focus.
        innerLayout.setOnCreateContextMenuListener(this);
        innerLayout.setFocusable(true);
        innerLayout.setOnFocusChangeListener(focusChangeListener);

        outerLayout.setOnClickListener(clickListener);
        setOnClickListener(clickListener);

        // The locale string is split on underscores, so "en_US" gives language en and country US,
        // "fr" gives a language alone, and further parts are ignored.
        String localeStr = AppConfig.getInstance(KonyMain.getAppContext()).getLocaleString();
        String[] splitStr = localeStr.split("_");
        Locale appLocale;
        if (splitStr.length > 1) {
            appLocale = new Locale(splitStr[0], splitStr[1]);
        } else {
            appLocale = new Locale(splitStr[0]);
        }
        // Starts with the default pattern; setFormat later changes it with applyPattern while the
        // locale stays.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", appLocale);

        maxDate.setTimeInMillis(0L);
        minDate.setTimeInMillis(0L);

        // Hides the inner views from accessibility so only outerLayout, which carries the content
        // description, is announced.
        if (KonyMain.mSDKVersion >= 16) {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            innerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Shows s styled by the skin that matches the current focus, while the accessibility
     * description gets the unstyled text after the prefix.
     */
    private void showText(CharSequence s) {
        if (this.hasFocus()) {
            setText(focusedSkin.formatText(s.toString()));
        } else {
            setText(unfocusedSkin.formatText(s.toString()));
        }
        updateAccessibilityText(contentDescriptionPrefix + s.toString());
    }

    /**
     * Matches a three-letter English month abbreviation in any case and returns its zero-based
     * index, so "Mar" gives 2; anything else, such as "March", gives -1.
     */
    public static int parseMonthIndex(String s) {
        int ret = -1;

        s = s.toLowerCase();

        String[] months = {
                "jan", "feb", "mar", "apr", "may", "jun",
                "jul", "aug", "sep", "oct", "nov", "dec"
        };

        for (int i = 0; i < 12; i++) {
            if (months[i].equals(s))
                return i;
        }

        return ret;
    }

    /**
     * Does nothing below API level 4. Null text on API level 16 and above drops the prefix and
     * hides outerLayout from accessibility; below 16 it blanks the description instead.
     */
    private void updateAccessibilityText(String text) {
        if (KonyMain.mSDKVersion > 3) {
            if (text != null) {
                outerLayout.setContentDescription(text);
                if (KonyMain.mSDKVersion >= 16) {
                    outerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion >= 16) {
                    contentDescriptionPrefix = "";
                    outerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    outerLayout.setContentDescription("");
                }
            }
        }
    }

    /**
     * A non-lenient Calendar throws IllegalArgumentException from getTime when a field is out of
     * range, so day 30 with month 1 (February) returns false; month is zero-based.
     */
    public static boolean isValidDate(int date, int month, int year) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.set(year, month, date);
        boolean valid = false;
        try {
            calendar.getTime();
            valid = true;
        } catch (IllegalArgumentException e) {
        }
        return valid;
    }

    /**
     * Returns whether SimpleDateFormat accepts the pattern, as applyPattern throws
     * IllegalArgumentException on a malformed one.
     */
    public static boolean isValidPattern(String pattern) {
        boolean flag = false;
        SimpleDateFormat format = new SimpleDateFormat();
        try {
            format.applyPattern(pattern);
            flag = true;
        } catch (IllegalArgumentException e) {
        }
        return flag;
    }

    @Override
    public final void setScalable(boolean touchable) {
        // Stored on innerLayout, whose isFocusRequested reports it back.
        innerLayout.setScalable(touchable);
    }

    @Override
    public final void setContentGravity(int gravity) {
        // Sets both innerLayout's placement in its parent, through innerParams, and the gravity of
        // its own children.
        innerParams.gravity = gravity;
        innerLayout.setGravity(gravity);
    }

    @Override
    public final void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    @Override
    public final void setStateListener(StateSink sink) {
        stateListener = sink;
    }

    @Override
    public final void setCallback(BooleanToggleCallback callback) {
        this.callback = callback;
    }

    public final void setCalendarViewShownFlag(Boolean shown) {
        calendarViewShown = shown;
    }

    @Override
    public final void setCancelListener(CancelCallback callback) {
        cancelListener = callback;
    }

    @Override
    public final void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final void setScalePercent(int n) {
        innerLayout.setScalePercent(n);
    }

    @Override
    public final void setIconName(String iconName) {
        this.iconName = iconName;
        if (iconView != null && this.iconName != null) {
            iconView.setImageDrawable(WidgetStyle.loadDrawable(this.iconName));
        }
    }

    @Override
    public final void setCustomFormat(String format) {
        customFormat = format;
        if (customFormat != null) {
            // Shown at once, replacing any date on screen until the next refreshState; it changes
            // only the text, not how dates are formatted.
            showText(customFormat);
        } else {
            showText(dateFormat.toPattern());
        }
    }

    @Override
    public final void setContentDescriptionPrefix(String text) {
        if (text != null) {
            contentDescriptionPrefix = text;
            // getText returns the skin-formatted text on screen, not the raw date.
            updateAccessibilityText(contentDescriptionPrefix + getText());
        } else {
            updateAccessibilityText(null);
        }
    }

    @Override
    public final void setDate(int date, int month, int year) {
        // Month is zero-based; refreshState then formats, shows and reports the date.
        this.month = month;
        day = date;
        this.year = year;
        refreshState();
    }

    @Override
    public final void setLayoutInsets(int[] insets) {
        LayoutUtils.applyMargins(insets, innerLayout, innerParams);
        innerLayout.setLayoutParams(innerParams);
    }

    @Override
    public final void setMinDate(int date, int month, int year) {
        // Hour, minute and second are zeroed so the bound starts at the start of the given day.
        minDate.set(year, month, date, 0, 0, 0);
    }

    @Override
    public final void setUnfocusedSkin(WidgetStyle skin) {
        unfocusedSkin = skin;
        unfocusedBackground = unfocusedSkin.getStyledBackground(true);
    }

    @Override
    public final void setPaddingRect(int[] padding) {
        this.padding = new Rect();
        // Array order is left, top, right, bottom; the values are kept unscaled in padding and
        // applied as they are until setScalePercent scales them.
        setPadding(this.padding.left = padding[0], this.padding.top = padding[1], this.padding.right = padding[2],
                this.padding.bottom = padding[3]);
    }

    @Override
    public final void cleanup() {
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        if (focusedBackground != null) {
            // Callbacks are detached before recycling so the drawables no longer point back to a
            // view.
            focusedBackground.setCallback(null);
        }
        WidgetStyle.recycleDrawable(focusedBackground);
        if (unfocusedBackground != null) {
            unfocusedBackground.setCallback(null);
        }
        WidgetStyle.recycleDrawable(unfocusedBackground);
        touchListener = null;
    }

    @Override
    public final void clear() {
        // formattedDate and the state listener are left as they were, so getFormattedDate still
        // returns the last date.
        day = month = year = -1;
        if (customFormat != null) {
            showText(customFormat);
        } else {
            showText(dateFormat.toPattern());
        }
    }

    @Override
    public final void setMaxDate(int date, int month, int year) {
        // Unlike setMinDate, only the date fields are set; the time of day keeps whatever the
        // Calendar held.
        maxDate.set(year, month, date);
    }

    @Override
    public final void setFocusedSkin(WidgetStyle skin) {
        focusedSkin = skin;
        focusedBackground = focusedSkin.getStyledBackground(true);
    }

    @Override
    public final void setVisibilityState(int attributeId, int visibility) {
        // With attributeId -1, outerLayout collapses for any state other than VISIBLE, so
        // INVISIBLE becomes GONE there; otherwise all three views take the given value.
        setVisibility(visibility);
        if (attributeId == -1) {
            outerLayout.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        } else {
            outerLayout.setVisibility(visibility);
        }
        innerLayout.setVisibility(visibility);
    }

    @Override
    public final void initLayout() {
        if (!layoutInitialized) {
            innerLayout.addView(outerLayout, outerParams);
            innerLayout.setLayoutParams(innerParams);
            int n = 0;
            if (unfocusedSkin != null) {
                n = unfocusedSkin.getBorderWidth();
            }
            int n2 = 0;
            if (focusedSkin != null) {
                n2 = focusedSkin.getBorderWidth();
            }
            // Margins use the thicker of the two skin borders, so 2 unfocused and 3 focused gives
            // 3 on every side and the text clears either border.
            if (n > n2) {
                dateParams.setMargins(n, n, n, n);
            } else {
                dateParams.setMargins(n2, n2, n2, n2);
            }

            // Loads the icon even when setIconName was never called, using the default name.
            iconView.setImageDrawable(WidgetStyle.loadDrawable(iconName));
            applyBackground(false);
            layoutInitialized = true;
        }
    }

    @Override
    public final View getInnerView() {
        return innerLayout;
    }

    @Override
    public final String getFormattedDate() {
        return formattedDate;
    }

    @Override
    public final void clearMinDate() {
        minDate.setTimeInMillis(0L);
    }

    @Override
    public final void clearMaxDate() {
        maxDate.setTimeInMillis(0L);
    }

    @Override
    public final void reapplyScale() {
        innerLayout.reapplyScale();
    }

    @Override
    public final boolean isFocusRequested() {
        return innerLayout.isFocusRequested();
    }

    /**
     * Reports day, month and year as Doubles, or LuaNil when unset, with month made one-based, so
     * a stored 0 is reported as 1.0.
     */
    public final void refreshState() {
        if (stateListener != null) {
            stateListener.updateState(StateKeys.DAY, day != -1 ? new Double(day) : LuaNil.nil);
            stateListener.updateState(StateKeys.MONTH, month != -1 ? new Double(month) + 1 : LuaNil.nil);
            stateListener.updateState(StateKeys.YEAR, year != -1 ? new Double(year) : LuaNil.nil);
            stateListener.updateState(StateKeys.DATE_FORMAT, dateFormat);
        }
        // Only a complete date is formatted; a partial or cleared date falls back to showing the
        // pattern or custom format.
        if (day != -1 && month != -1 && year != -1) {
            final Calendar calendar = Calendar.getInstance();
            // Non-lenient, so an impossible date such as day 31 of month 3 (April) makes getTime
            // throw; callers must pass dates that isValidDate accepts.
            calendar.setLenient(false);
            calendar.set(year, month, day, 0, 0, 0);
            formattedDate = dateFormat.format(calendar.getTime());
            showText(formattedDate);
            // Forces unfocused styling once a date is shown.
            focusChangeListener.onFocusChange(this, false);
            if (stateListener != null) {
                stateListener.updateState(StateKeys.FORMATTED_DATE, formattedDate);
                // Six entries: day, one-based month, year, then three zeros.
                final LuaTable dateTable = new LuaTable(6, 0);
                dateTable.list.add(day != -1 ? (Double) new Double(day) : LuaNil.nil);
                dateTable.list.add(month != -1 ? (Double) new Double(month) + 1 : LuaNil.nil);
                dateTable.list.add(year != -1 ? (Double) new Double(year) : LuaNil.nil);
                dateTable.list.add(new Double(0.0));
                dateTable.list.add(new Double(0.0));
                dateTable.list.add(new Double(0.0));
                stateListener.updateState(StateKeys.DATE_COMPONENTS, dateTable);
            }
        } else {
            setFormat(format);
        }
    }

    public final void showDatePicker() {
        // One dialog at a time; DateSetHandler and DismissHandler clear the reference, so a tap
        // while a dialog is open does nothing.
        if (datePickerDialog == null) {
            int year, month, day;
            // Falls back to today when any part is unset or out of range, such as a year before
            // 1900 or day 0.
            if (this.year < 1900 || this.month < 0 || this.day <= 0) {
                final Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
            } else {
                year = this.year;
                month = this.month;
                day = this.day;
            }
            final KonyMain context = KonyMain.getActContext();
            // Without an activity context nothing is shown and datePickerDialog stays null.
            if (context != null) {
                datePickerDialog = new NoStopDatePickerDialog(this, context, dateSetListener, year, month, day);
                // Cancel is reported through onCancelListener only from API level 21; below that
                // DismissHandler detects it.
                if (Build.VERSION.SDK_INT >= 21) {
                    datePickerDialog.setOnCancelListener(onCancelListener);
                }
                datePickerDialog.setOnDismissListener(dismissListener);

                if (KonyMain.mSDKVersion >= 11 && datePickerDialog != null) {
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    if (calendarViewShown != null) {
                        datePicker.setCalendarViewShown(calendarViewShown);
                    }

                    // When min is after max only min is applied, which also covers a min set while
                    // max is still 0; otherwise each bound is applied only if above zero.
                    if (minDate.getTimeInMillis() > maxDate.getTimeInMillis()) {
                        datePicker.setMinDate(minDate.getTimeInMillis());
                    } else {
                        // KonyMain.mSDKVersion >= 11
                        if (minDate.getTimeInMillis() > 0L) {
                            datePicker.setMinDate(minDate.getTimeInMillis());
                        }
                        if (maxDate.getTimeInMillis() > 0L) {
                            datePicker.setMaxDate(maxDate.getTimeInMillis());
                        }
                    }

                }
                datePickerDialog.show();
            }
        }
    }

    @Override
    public final int getDay() {
        return day;
    }

    @Override
    public final int getMonth() {
        return month;
    }

    @Override
    public final View getView() {
        // Unlike getInnerView, this also makes outerLayout fill innerLayout and gives the text
        // weight 1 so it takes the width left beside the icon.
        outerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        outerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        outerLayout.setLayoutParams(outerParams);
        dateParams.weight = 1.0f;
        setLayoutParams(dateParams);
        iconView.setAdjustViewBounds(true);

        return innerLayout;
    }

    @Override
    public final int getYear() {
        return year;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Opens on a long press of innerLayout, as long as setClickEnabled has left it
        // long-clickable.
        MenuItem mi = menu.add("Clear");
        mi.setOnMenuItemClickListener(new ClearMenuItemHandler(this));
    }

    @Override
    public final void setFocus() {
        // Focusable in touch mode is on only for the request, since in touch mode requestFocus
        // fails without it.
        innerLayout.setFocusableInTouchMode(true);
        innerLayout.requestFocus();
        innerLayout.setFocusableInTouchMode(false);
    }

    @Override
    public final void setFormat(String format) {
        // applyPattern throws IllegalArgumentException on a bad pattern after format and the text
        // have already changed, so callers can check isValidPattern first.
        this.format = format;
        if (customFormat != null) {
            showText(customFormat);
        } else {
            showText(format);
        }
        dateFormat.applyPattern(format);
    }

    @Override
    public final void setHeight(int h) {
        innerParams.height = h;
        innerLayout.setLayoutParams(innerParams);
    }

    @Override
    public final void setWeight(float weight) {
        // Width 0 lets the weight alone decide this widget's share of the parent's width.
        innerParams.width = 0;
        innerParams.weight = weight;
        innerLayout.setLayoutParams(innerParams);
    }

    @Override
    public final void setFullWidth(boolean isAutoGrowEnabled) {
        innerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        outerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dateParams.weight = 1.0f;
        setLayoutParams(dateParams);
        outerLayout.setLayoutParams(outerParams);
        innerLayout.setLayoutParams(innerParams);
    }

    @Override
    public final void applyBackground(boolean focused) {
        // Without a focused skin the focused case changes nothing; the unfocused case requires
        // unfocusedSkin.
        if (focused) {
            if (focusedSkin != null) {
                focusedSkin.applyColorStyle(this);
                outerLayout.setBackgroundDrawable(focusedBackground);
            }
        } else {
            unfocusedSkin.applyColorStyle(this);
            outerLayout.setBackgroundDrawable(unfocusedBackground);
        }
    }

    @Override
    public final void setClickEnabled(boolean clickEnabled) {
        // Listeners go on outerLayout, this view and the icon so a tap anywhere in the row opens
        // the picker; long-click on innerLayout, which opens the Clear menu, follows the same
        // flag.
        if (clickEnabled) {
            outerLayout.setOnClickListener(clickListener);
            DateField.this.setOnClickListener(clickListener);
            iconView.setOnClickListener(clickListener);
        } else {
            outerLayout.setOnClickListener(null);
            DateField.this.setOnClickListener(null);
            iconView.setOnClickListener(null);
        }
        innerLayout.setClickable(clickEnabled);
        outerLayout.setClickable(clickEnabled);
        innerLayout.setLongClickable(clickEnabled);
        innerLayout.setFocusable(clickEnabled);
        outerLayout.setFocusable(clickEnabled);
        DateField.this.setClickable(clickEnabled);
        iconView.setClickable(clickEnabled);
    }
}
