/*
 * Shows a chosen date as styled text with a calendar icon and opens a picker dialog when tapped.
 * The field keeps day, month and year, with -1 meaning no date, and updateDateState turns them
 * into display text and pushes them to the state listener. Helper listener classes in the same
 * package read and write its package-private fields (dialog, textView, padding, cancelListener,
 * touchListener) to run the dialog, focus skins and scaling. buildLayout adds the content only
 * once, and both skins must be set before any text is shown, since display and styling read them.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

/**
 * This class implements the date picker widget
 *
 */

public final class DatePickerField extends BaseField implements View.OnCreateContextMenuListener {
	TextView textView = null;
	private ImageView iconView = null;
	Context context = null;
	/**
	 * Created on the first tap by the click listener and reused for later taps; null until then.
	 */
	Dialog dialog = null;

	/* Style params */
	private WidgetStyle normalSkin = null;
	private WidgetStyle focusedSkin = null;
	private Drawable focusedBackground = null;
	private Drawable normalBackground = null;
	TouchListener touchListener = null;
	/**
	 * Day, month and year stay -1 until a date is set; month is passed to Calendar as is, so it is
	 * zero-based.
	 */
	private int year = -1;// Assigning default value
	private int month = -1;// value means date is not
							// selected
	private int day = -1;
	/**
	 * Pattern last given to setFormat; updateDateState reapplies it when the date is incomplete.
	 */
	private String dateFormat = "dd/MM/yyyy";
	/**
	 * Empty whenever no complete date is set; returned by getDateText.
	 */
	private String displayedDate = "";
	/**
	 * Joined to the shown text with no separator to form the content description.
	 */
	private String accessibilityPrefix = "";
	/**
	 * When set, it replaces the format pattern as the text shown while no date is chosen.
	 */
	private String customText;
  // cancel listener
  CancelCallback cancelListener = null;
  // unscaled padding of the text
  Rect padding = null;
  
  // layout view ids
  public final static int gridViewId = KonyMain.getViewId("GRID_VIEW");

	// Layout related views and params
	private DateInnerLayout innerLayout = null;
	private LinearLayout contentLayout = null;
	private LinearLayout.LayoutParams innerParams = null;
	private LinearLayout.LayoutParams contentParams = null;
	private LinearLayout.LayoutParams textParams = null;

 /**
  * Formats the picked date; built with the app's locale and the same default pattern as
  * dateFormat, then retargeted by setFormat.
  */
 private SimpleDateFormat dateFormatter = null;

	public DatePickerField(Context context) {
		super(context);
		this.context = context;
		iconView = new ImageView(context);
		textView = new TextView(context);
		textView.setId(111);
		iconView.setId(222);
	innerLayout = new DateInnerLayout(this, context);
		contentLayout = new LinearLayout(context);
		innerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		contentLayout.addView(textView, textParams);
		contentLayout.addView(iconView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		innerLayout.setOnCreateContextMenuListener(this);
		innerLayout.setFocusable(true);
		innerLayout.setOnFocusChangeListener(focusListener);
		contentLayout.setOnClickListener(clickListener);
		textView.setOnClickListener(clickListener);
		// A locale string such as en_US splits into language en and country US; without an
		// underscore only the language is used.
		String localeString = AppConfig.getInstance(KonyMain.getAppContext()).getLocale();
		String[] locale = localeString.split("_");
		Locale locale_ = null;
		if (locale.length > 1) {
			locale_ = new Locale(locale[0], locale[1]);
		} else {
			locale_ = new Locale(locale[0]);
		}
		dateFormatter = new SimpleDateFormat("dd/MM/yyyy", locale_);

		// hiding text and cal icon for accessibility
    if (KonyMain.mSDKVersion >= 16) {
      textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      innerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
	}

  /**
   * Method sets the date display text to the specified text
   *
   * @param text
   */
	private void setDisplayText(final CharSequence text) {
    // Uses the focused skin's formatting while the field has focus and the normal one otherwise,
    // so both skins must be set before text is shown.
    if (this.hasFocus()) {
      textView.setText(focusedSkin.formatText(text.toString()));
    } else {
      textView.setText(normalSkin.formatText(text.toString()));
    }

		// The description uses the raw text, not the skin-formatted one.
		updateContentDescription(accessibilityPrefix + text.toString());
	}
	
	/**
	 * Non-null text becomes contentLayout's description and, from API 16, makes it important for
	 * accessibility; null clears the prefix and hides it on API 16 and up, or blanks the
	 * description on older versions.
	 */
	private void updateContentDescription(String text) {
		if (KonyMain.mSDKVersion > 3) {
			if (text != null) {
		contentLayout.setContentDescription(text);
		if (KonyMain.mSDKVersion >= 16) {
		  contentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
			} else {
        if (KonyMain.mSDKVersion >= 16) {
          accessibilityPrefix = "";
          contentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
          contentLayout.setContentDescription("");
        }
			}
		}
	}

  // the base class view, shown inside the picker dialog
  View getPickerView() {
    return super.getWidgetView();
  }

  @Override
  public final void setClickFlag(boolean clickable) {
    innerLayout.setScalable(clickable);// flag set for touch checks
  }

  @Override
  public final void setWidgetGravity(int gravity) {
    innerParams.gravity = gravity;
    innerLayout.setGravity(gravity);
  }

  @Override
  public final void setTextGravity(int gravity) {
    textView.setGravity(gravity);
  }

  @Override
	public final void setCancelCallback(CancelCallback callback) {
		cancelListener = callback;
	}

  @Override
	public final void setTouchListener(TouchListener listener) {
		touchListener = listener;
	}

  @Override
	public final void scalePadding(int percent) {
		innerLayout.setScalePercent(percent);
	}

	private String iconName = "ic_cal_icon.png";

  @Override
	public final void setIconName(String value) {
		iconName = value;
		if (iconView != null && iconName != null) {
			iconView.setImageDrawable(WidgetStyle.loadDrawable(iconName));
		}
	}

  @Override
	public final void setCustomText(String value) {
    // if null passed, picker's date format will be shown as default text
    this.customText = value;
    if (customText != null) {
      setDisplayText(customText);
    } else {
      setDisplayText(dateFormatter.toPattern());
    }
	}

  @Override
	public final void setAccessibilityText(final String text) {
		if (text != null) {
			accessibilityPrefix = text;
			// Rebuilds the description from the new prefix and whatever text is currently shown.
			updateContentDescription(accessibilityPrefix + textView.getText());
		} else {
			updateContentDescription(null);
		}
	}

  @Override
	public final void setDate(final int day, final int month, final int year) {
    // The base class and these fields both hold the date; updateDateState reads the local copies.
    super.setDate(day, month, year);
    this.month = month;
    this.day = day;
    this.year = year;
    updateDateState();
	}

  @Override
	public final void setMargins(int[] margins) {
    LayoutUtils.setMargins(margins, innerLayout, innerParams);
    innerLayout.setLayoutParams(innerParams);
	}

  @Override
	public final void setNormalSkin(WidgetStyle style) {
		normalSkin = style;
		normalBackground = normalSkin.getStyledBackground(true);
	}

  @Override
  public final void setPaddings(int[] padding) {
    // Array order is left, top, right, bottom; the values are stored unscaled and applied to the
    // text at once, so a later scale starts from them.
    this.padding = new Rect();
    this.padding.left = padding[0];
    this.padding.top = padding[1];
    this.padding.right = padding[2];
    this.padding.bottom = padding[3];
    textView.setPadding(padding[0], padding[1], padding[2], padding[3]);
  }

  @Override
	public final void cleanup() {
    super.cleanup();
    // A showing dialog is dismissed before the field's drawables are released.
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }
    // Callbacks are detached before recycling so the drawables no longer refer to this field's
    // views.
    if (focusedBackground != null) {
      focusedBackground.setCallback(null);
    }
    WidgetStyle.recycleDrawable(focusedBackground);
    if (normalBackground != null) {
      normalBackground.setCallback(null);
    }
    WidgetStyle.recycleDrawable(normalBackground);
    touchListener = null;
	}

  @Override
  public final void clear() {
    super.clear();
		year = -1;
		month = -1;
		day = -1;
		displayedDate = "";
    if (customText != null) {
      setDisplayText(customText);
    } else {
      setDisplayText(dateFormatter.toPattern());
    }
  }

  @Override
	public final void setFocusedSkin(WidgetStyle style) {
		focusedSkin = style;
		focusedBackground = focusedSkin.getStyledBackground(true);
	}

  @Override
	public final void applyVisibility(int index, final int visibility) {
    textView.setVisibility(visibility);
    // Index -1 maps INVISIBLE to GONE for the content so it takes no space; other indexes pass the
    // value through.
    if (index == -1) {
      contentLayout.setVisibility(visibility == View.VISIBLE ? View.VISIBLE
                                  : View.GONE);
    } else {
      contentLayout.setVisibility(visibility);
    }
		innerLayout.setVisibility(visibility);
	}

  private boolean attached = false;

  @Override
	public final void buildLayout() {
    // Guarded so repeated calls do not add contentLayout to innerLayout twice, which would fail
    // because it already has a parent.
    if (!attached) {
		innerLayout.setLayoutParams(innerParams);
		innerLayout.addView(contentLayout, contentParams);
		super.buildLayout();
		attached = true;
    }
	}

  @Override
	public final View getWidgetView() {
    return innerLayout;
	}

  @Override
	public final String getDateText() {
    return displayedDate;
	}

  @Override
	public final void reapplyScale() {
    innerLayout.reapplyScale();
	}

  @Override
	public final boolean hasClickFlag() {
    return innerLayout.isFocusRequested();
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
		// -1 is MATCH_PARENT, so the content fills innerLayout; weight 1 lets the text take the
		// width the icon leaves.
		contentParams.width = -1;
		contentParams.height = -1;
		contentLayout.setLayoutParams(contentParams);
		textParams.weight = 1f;
		textView.setLayoutParams(textParams);
		iconView.setAdjustViewBounds(true);
    return innerLayout;
	}

  @Override
	public final int getYear() {
    return year;
	}

  @Override
	public final void applyStyles() {
    super.resetStyles();
    super.applyStyles();
    // Text margins follow the larger border width of the two skins, e.g. normal 2 and focused 3
    // give 3 on every side, so the text does not move when skins switch.
    int normalMargins = normalSkin != null ? normalSkin.getBorderWidth() : 0;
    int focusedMargins = focusedSkin != null ? focusedSkin.getBorderWidth() : 0;
    if (normalMargins > focusedMargins) {
      textParams.setMargins(normalMargins, normalMargins, normalMargins,
          normalMargins);
    } else {
      textParams.setMargins(focusedMargins, focusedMargins, focusedMargins,
          focusedMargins);
    }
    iconView.setImageDrawable(WidgetStyle.loadDrawable(iconName));
    // Starts in the normal skin, which must be set by now since it is used without a null check.
    applyFocusSkin(false);
	}

  @Override
  protected final void onDateSelected() {
    // takes the picked date and closes the dialog
    day = super.getDay();
    month = super.getMonth();
    year = super.getYear();
    updateDateState();
    // Reuses the key listener to restore the normal skin and dismiss the dialog; because the event
    // is ACTION_UP the cancel callback is not fired.
    keyListener.onKey(dialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  @Override
  public final void updateDateState() {
    // Month is reported one-based here, e.g. stored 0 gives 1, while the components table below
    // carries the stored zero-based month; missing parts become nil.
    if (stateListener != null) {
      stateListener.updateState(StateKeys.DAY, day != -1 ? new Double(day) : LuaNil.nil);
      stateListener.updateState(StateKeys.MONTH, month != -1 ? new Double(month) + 1 : LuaNil.nil);
      stateListener.updateState(StateKeys.YEAR, year != -1 ? new Double(year) : LuaNil.nil);
      stateListener.updateState(StateKeys.FORMATTER, dateFormatter);
    }
    if ((day != -1) && (month != -1) && (year != -1)) {
      Calendar cal = Calendar.getInstance();
      cal.setLenient(false);// strict checking of hours and days
      cal.set(year, month, day, 0, 0, 0);
      // With leniency off, getTime throws IllegalArgumentException for an out-of-range part, e.g.
      // day 31 with month 3, instead of rolling into the next month.
      displayedDate = dateFormatter.format(cal.getTime());
      setDisplayText(displayedDate);
      // restore the normal skin
      focusListener.onFocusChange(textView, false);
      if (stateListener != null) {
        stateListener.updateState(StateKeys.DATE_TEXT, displayedDate);
        // Six entries: day, month and year, then three zero values.
        LuaTable dateComp = new LuaTable(6, 0);
        dateComp.list.add(day != -1 ? new Double(day) : LuaNil.nil);
        dateComp.list.add(month != -1 ? new Double(month) : LuaNil.nil);
        dateComp.list.add(year != -1 ? new Double(year) : LuaNil.nil);
        dateComp.list.add(new Double(0));
        dateComp.list.add(new Double(0));
        dateComp.list.add(new Double(0));
        stateListener.updateState(StateKeys.DATE_COMPONENTS, dateComp);
      }
    } else {
      // An incomplete date shows the custom text or the current pattern again and reapplies that
      // pattern to the formatter.
      setFormat(dateFormat);
      displayedDate = "";
      if (stateListener != null) {
        stateListener.updateState(StateKeys.DATE_TEXT, displayedDate);
      }
    }
  }

  @Override
	public final void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuinfo) {
    // The single Clear item resets the field through ClearMenuItemListener.
    menu.add("Clear").setOnMenuItemClickListener(new ClearMenuItemListener(this));
	}

  @Override
	public final void setFocus() {
		// Touch-mode focusability is enabled only for the request, since requestFocus fails in
		// touch mode otherwise, then dropped so later touches do not take focus.
		innerLayout.setFocusableInTouchMode(true);
		innerLayout.requestFocus();
		innerLayout.setFocusableInTouchMode(false);
	}

  @Override
	public final void setFormat(final String format) {
		dateFormat = format;
		// Display text changes before the pattern is applied; with no custom text the shown text
		// is the format string itself.
		if (customText != null) {
			setDisplayText(customText);
		} else {
			setDisplayText(format);
		}
		dateFormatter.applyPattern(dateFormat);
	}

  @Override
	public final void setWeight(final float weight) {
		// Width 0 with a weight makes LinearLayout size this field from its share of the free
		// space.
		innerParams.width = 0;
		innerParams.weight = weight;
		innerLayout.setLayoutParams(innerParams);
	}

	/**
	 * Listener to launch calendar widget
	 */
 private View.OnClickListener clickListener = new DateFieldClickListener(this);

  /**
   * Listener to handle date selection/cancel on date picker
   */
  DialogInterface.OnKeyListener keyListener = new DateFieldKeyListener(this);

	/**
	 * Set on the dialog each time the click listener shows it; fires the cancel callback when the
	 * dialog is cancelled.
	 */
	DialogInterface.OnCancelListener dialogCancelListener = new DialogCancelListener(this);

	// toggling focus change of field dynamically in case datepicker is shown
	public View.OnFocusChangeListener focusListener = new FocusListener(this);

  @Override
  public final void setFillParent(final boolean fillParent) {
    // Fills the parent width at all three levels, and weight 1 lets the text stretch beside the
    // icon.
    innerParams.width = LinearLayout.LayoutParams.FILL_PARENT;
    contentParams.width = LinearLayout.LayoutParams.FILL_PARENT;
    textParams.weight = 1f;
    textView.setLayoutParams(textParams);
    contentLayout.setLayoutParams(contentParams);
    innerLayout.setLayoutParams(innerParams);
  }

  @Override
	public final void applyFocusSkin(final boolean isToBeFocused) {
		if (isToBeFocused) {
			// With no focused skin, focusing leaves the current look unchanged; the normal branch
			// has no such check.
			if (focusedSkin != null) {
				focusedSkin.applyColorStyle(textView);
				contentLayout.setBackgroundDrawable(focusedBackground);
			}
		} else {
			normalSkin.applyColorStyle(textView);
			contentLayout.setBackgroundDrawable(normalBackground);
		}
	}

  @Override
	public final void setClickEnabled(final boolean clickable) {
		// All three views share one click listener; disabling clears them and also turns off
		// clicks, long clicks (which open the Clear menu) and focus on innerLayout.
		if (clickable) {
			contentLayout.setOnClickListener(clickListener);
			textView.setOnClickListener(clickListener);
			iconView.setOnClickListener(clickListener);
		} else {
			contentLayout.setOnClickListener(null);
			textView.setOnClickListener(null);
			iconView.setOnClickListener(null);
		}
		innerLayout.setClickable(clickable);
		innerLayout.setLongClickable(clickable);
		innerLayout.setFocusable(clickable);
		setClickable(clickable);
		iconView.setClickable(clickable);
	}

}
