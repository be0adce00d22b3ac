/*
 * Presents a select box: a ListView of ListEntry items paired with a separately built display row.
 * The display row is a PaddingLayout holding a text view and an arrow, placed inside the outer
 * layout that getContainerView returns. Taps on the display row go to a SelectDialogOpener, while
 * list taps and the back key go to listeners that update selectedItems, textView and the state
 * sink directly. applyStyles paints the display row, and applyItemStyle and applyItemTextColor
 * paint the rows that DropDownAdapter records in itemViews.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.animation.PaddedDrawable;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectListView extends ListView implements ScalableView, GridWidget {

	/**
	 * Key under which selectedItems is passed to the state sink after each selection change.
	 */
	public static String SELECTED_MODEL_KEY = "selectedKeyValuesModel";

	private LinearLayout.LayoutParams listParams = null;
	LinearLayout.LayoutParams fullHeightParams = null;
	private WidgetStyle focusStyle = null;
	private WidgetStyle defaultStyle = null;
	private Drawable focusedDrawable = null;
	private Drawable normalDrawable = null;
	private Drawable spareDrawableA = null;
	private Drawable spareDrawableB = null;
	private int[] padding = new int[] { 0, 0, 0, 0 };


	/**
	 * Padding for the display row; PaddingLayout rescales paddingRect from basePaddingRect, and
	 * applyStyles creates an empty paddingRect if none was set.
	 */
	Rect paddingRect = null;
	Rect basePaddingRect = null;

	int textGravityMode = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	int displayMode = 1;
	boolean needsRefresh = false;

	private boolean singleLine = false;
	public boolean dropDownSingleLine = false;

	private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
	public TextUtils.TruncateAt dropDownEllipsize = TextUtils.TruncateAt.END;


	/**
	 * The text view's ellipsize as first built, restored when single-line mode is turned off;
	 * itemEllipsize is the same value for a list row, captured by the adapter.
	 */
	private TextUtils.TruncateAt defaultEllipsize = null;
	public TextUtils.TruncateAt itemEllipsize = null;

	/**
	 * List rows registered by DropDownAdapter for later restyling; null until setDarkTheme builds
	 * an adapter, and null again after cleanup.
	 */
	public ArrayList itemViews;

	/**
	 * Shared with the click and key listeners; outside multiple-choice mode, they and selectByKey
	 * replace the contents rather than adding to them.
	 */
	ArrayList selectedItems = new ArrayList();

	private LinearLayout outerLayout = null;

	ArrayAdapter adapter = null;

	String normalIconName = "ic_list_normal_icon.png";	
	String popupIconName = "ic_popup_list_icon.png";
	Dialog dialog;

	/**
	 * Also called directly by the click listener with a synthetic back key, to close the dialog
	 * after a single choice.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);

	private boolean laidOut = false;

	private StateListDrawable focusedBackground;

	private AdapterView.OnItemClickListener itemClickListener = new SelectListItemClickListener(this);
	private Drawable checkedMark = null;
	Drawable uncheckedMark = null;

	/**
	 * With styled off, row text is plain black or white; lightBackground picks white row
	 * backgrounds and black text when rows are unstyled.
	 */
	private boolean styled = true;
	private boolean lightBackground = false;
	String placeholder = "Select";
	int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	private ColorStateList textColors;
	private WidgetStyle enabledStyle;
	private WidgetStyle selectedStyle;
	Drawable selectorDrawable = null;
	Context context;
	LinearLayout container;
	TextView textView;
	private ImageView arrowView;
	SelectionListener selectionListener;
	StateSink stateListener;
	Object userData;
	private SelectDialogOpener clickHandler;
	private Drawable defaultSelector;
	private ScalableView containerHandle;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams textParams;


	public SelectListView(Context context) {
		super(context);
		this.context = context;

		outerLayout = new LinearLayout(context);
		listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fullHeightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		setOnItemClickListener(itemClickListener);
		this.selectionListener = selectionListener;

		// The container doubles as the ScalableView that setScalable, isFocusRequested and the scale calls
		// delegate to.
		this.container = new PaddingLayout(this, this.context);
		containerHandle = (ScalableView) container;
		containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		textView = new TextView(this.context);
		textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(KonyMain.textMarginsEnabled){
			textParams.setMargins(10 , 0 , 3 , 0);
		}else {
			textParams.setMargins(0 , 0 , 0 , 0);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP , 20);
		textView.setTypeface(Typeface.SERIF , Typeface.BOLD);
		
		textView.setId(1);
		textView.setClickable(true);
		textView.setLayoutParams(textParams);
		// Captured before setSingleLine so that setSingleLine(false) can restore the view's own
		// ellipsize.
		defaultEllipsize = textView.getEllipsize();
		textView.setSingleLine(singleLine);
		if(singleLine) {
			textView.setEllipsize(ellipsize);
		}

		arrowView = new ImageView(this.context);
		arrowView.setClickable(true);
		arrowView.setFocusable(true);
		arrowView.setId(2);
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		arrowView.setBackgroundDrawable(WidgetStyle.loadDrawable(normalIconName));
		container.addView(textView);
		container.addView(arrowView);
		container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Text and arrow are hidden from accessibility so that the container, which setDescription
		// labels, is announced as one item.
		if(KonyMain.mSDKVersion >= 16) {
			textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			arrowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

		this.container.setFocusable(true);

		clickHandler = new SelectDialogOpener(this, (byte)0);

		setInteractive(true);
		// Saved before any styled selector replaces it, so applySelector can restore it when
		// unstyled.
		defaultSelector = getSelector();
		if(KonyMain.mSDKVersion >= 16) {
			textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			outerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	/**
	 * Maps 0 to START, 1 to MIDDLE and 2 to END; any other value gives END, though both callers
	 * reject values outside 0 to 2.
	 */
	private static TextUtils.TruncateAt toTruncateAt(int i) {
		TextUtils.TruncateAt mode = TextUtils.TruncateAt.END;
		switch(i) {
			case 0:
				mode = TextUtils.TruncateAt.START;
				break;
			case 1:
				mode = TextUtils.TruncateAt.MIDDLE;
				break;
			case 2:
				mode = TextUtils.TruncateAt.END;
				break;
		}
		return mode;
	}

	/**
	 * When focused with no focus style, the text is left as it is; when unfocused, the default
	 * style is used, or WidgetStyle.applyFontWithUnderline with false if there is none.
	 */
	private void updateFocusStyle() {
		if(isFocused()) {
			if(focusStyle != null) {
				focusStyle.applyFullStyle(textView);
			}
		} else if(defaultStyle != null) {
			defaultStyle.applyFullStyle(textView);
		} else {
			WidgetStyle.applyFontWithUnderline(textView, false);
		}
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		updateFocusStyle();
	}
	/**
	 * Without styling or an enabled style, rows get a white state-list background when
	 * lightBackground is set and none otherwise, plus the default text style. Otherwise rows get
	 * the enabled style's background, wrapped so that selected and pressed rows turn transparent
	 * when a selected style exists.
	 */
	final void applyItemStyle(View convertView) {
		if(!styled || enabledStyle == null) {
			if(lightBackground) {
				StateListDrawable background = new StateListDrawable();

				ColorDrawable unselectedColor = new ColorDrawable(Color.WHITE);

				ColorDrawable transparentColor = new ColorDrawable(Color.TRANSPARENT);

				// StateListDrawable takes the first state that matches, so the selected and
				// pressed entries must come before ENABLED_STATE_SET, which every enabled row
				// matches.
				background.addState(SELECTED_STATE_SET, transparentColor);
				background.addState(PRESSED_ENABLED_STATE_SET, transparentColor);
				background.addState(ENABLED_STATE_SET, unselectedColor);
				convertView.setBackgroundDrawable(background);
			} else {
				convertView.setBackgroundDrawable(null);
			}
			WidgetStyle.applyDefaultTextStyle((CheckedTextView)convertView.findViewById(android.R.id.text1));
		} else {
			if(selectedStyle != null) {
				StateListDrawable background = new StateListDrawable();

				Drawable selectedDrawable = enabledStyle.createBackgroundDrawable();
				ColorDrawable transparentColor = new ColorDrawable(Color.TRANSPARENT);
				
				background.addState(SELECTED_STATE_SET, transparentColor);
				background.addState(PRESSED_ENABLED_STATE_SET, transparentColor);
				background.addState(ENABLED_STATE_SET, selectedDrawable);
				convertView.setBackgroundDrawable(background);
			} else {
				convertView.setBackgroundDrawable(enabledStyle.createBackgroundDrawable());
			}
			enabledStyle.applyFullStyle((CheckedTextView)convertView.findViewById(android.R.id.text1));
		}
		applyItemTextColor(convertView);
	}


	/**
	 * Unstyled, or with no styles at all, rows use black on lightBackground and white otherwise.
	 * With both styles, selected and pressed rows use the selected color and others the enabled
	 * color. With only an enabled style, its color style applies. With only a selected style,
	 * other rows fall back to black or white.
	 */
	private void applyItemTextColor(View convertView) {
		if(!styled) {
			CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			if(lightBackground) {
				text.setTextColor(Color.BLACK);
			} else {
				text.setTextColor(Color.WHITE);
			}
		} else if(enabledStyle != null) {
			if(selectedStyle != null) {
				int textColor = selectedStyle.getTextColor();
				int disabledColor = enabledStyle.getTextColor();
				// The first matching set wins, e.g. selected color red and enabled color gray make
				// selected rows red and plain rows gray.
				ColorStateList stateList = new ColorStateList(
						new int[][] { SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET },
						new int[] { textColor, textColor, disabledColor });
				CheckedTextView tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
				tv.setTextColor(stateList);
			} else {
				enabledStyle.applyColorStyle((CheckedTextView)convertView.findViewById(android.R.id.text1));
			}
		} else if(selectedStyle != null) {
			CheckedTextView tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			int font = selectedStyle.getTextColor();
			ColorStateList stateList = new ColorStateList(
					new int[][] { SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET },
					new int[] { font, font, lightBackground ? Color.BLACK : Color.WHITE });
			tv.setTextColor(stateList);
		} else {
			CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			if(lightBackground) {
				text.setTextColor(Color.BLACK);
			} else {
				text.setTextColor(Color.WHITE);
			}
		}
	}

	public final void setFullHeight(boolean fullHeight) {
		fullHeightParams.height = LinearLayout.LayoutParams.FILL_PARENT;
	}

	/**
	 * If styled and both styles end up null, defaultStyle becomes the enabled style;
	 * setEnabledStyle mirrors this, using focusStyle as the selected style.
	 */
	public final void setSelectedStyle(WidgetStyle selectedStyle) {
		this.selectedStyle = selectedStyle;
		if(styled && enabledStyle == null && selectedStyle == null) {
			enabledStyle = defaultStyle;
		}
	}


	public final void setEnabledStyle(WidgetStyle enabledStyle) {
		this.enabledStyle = enabledStyle;
		if(styled && enabledStyle == null && this.selectedStyle == null) {
			selectedStyle = focusStyle;
		}
	}

	@Override
	public final void setScalable(boolean active) {
		containerHandle.setScalable(active);
	}

	public final void setContainerGravity(int gravity) {
		listParams.gravity = gravity;
		outerLayout.setGravity(gravity);
	}

	public final void setTextGravity(int gravity) {
		this.gravity = gravity;

		// Rebuilds visible rows through getDropDownView, which reads the new gravity.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// the text view keeps only the horizontal part, centered vertically
		switch(gravity) {
		case Gravity.CENTER:
		case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
		case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
			gravity = Gravity.CENTER;
			break;
		case Gravity.LEFT | Gravity.CENTER_VERTICAL:
		case Gravity.TOP | Gravity.LEFT:
		case Gravity.BOTTOM | Gravity.LEFT:
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			break;
		case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
		case Gravity.TOP | Gravity.RIGHT:
		case Gravity.BOTTOM | Gravity.RIGHT:
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		}
		// A value not listed, such as TOP alone, reaches the text view unchanged; e.g. TOP|RIGHT
		// becomes RIGHT|CENTER_VERTICAL.
		textView.setGravity(gravity);
	}

	public final void setContainerVisibility(int visibility) {
		container.setVisibility(visibility);
		outerLayout.setVisibility(visibility);
	}

	public final void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		if(textView != null) {
			textView.setSingleLine(this.singleLine);
			if(singleLine) {
				textView.setEllipsize(ellipsize);
			} else {
				textView.setEllipsize(defaultEllipsize);
			}
		}
	}

	/**
	 * Compares keys case-insensitively with selectedItems; key must not be null when a checked
	 * mark is loaded. With no checked mark, every row gets the unchecked mark, and with neither
	 * mark the row's drawable is left as it is.
	 */
	public final void applyCheckMark(CheckedTextView view, String key) {
		boolean found = false;

		if(checkedMark != null) {
			for(Iterator i = selectedItems.iterator(); i.hasNext(); ) {
				if(key.equalsIgnoreCase(((ListEntry)i.next()).key)) {
					view.setCheckMarkDrawable(checkedMark);
					found = true;
					break;
				}
			}
		}

		if(!found && uncheckedMark != null) {
			view.setCheckMarkDrawable(uncheckedMark);
		}
	}

	@Override
	public final void setStateListener(StateSink stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * Needs an adapter from setDarkTheme; null entries are skipped and new ones are appended after
	 * existing ones.
	 */
	public final void addItems(ListEntry[] entries) {
		int i;
		for(i=0; i<entries.length; i++) {
			if(entries[i] != null) {
				adapter.add(entries[i]);
			}
		}
		// Only selectedItems is cleared; the list's checked positions and the state sink are left
		// as they were.
		selectedItems.clear();
	}

	/**
	 * Turning styling on with no styles falls back to defaultStyle and focusStyle, then refreshes
	 * the selector and every registered row.
	 */
	public final void setStyled(boolean styled) {
		this.styled = styled;

		if(styled && enabledStyle == null && selectedStyle == null) {
			enabledStyle = defaultStyle;
			selectedStyle = focusStyle;
		}
		applySelector();
		applyItemStyles();
	}


	/**
	 * true sets lightBackground and uses the spinner dropdown row layout; false uses the checked
	 * list row layout. A new DropDownAdapter replaces itemViews, takes over the existing entries
	 * and is installed, and stored selections are then re-checked by key. Must run before
	 * addItems, selectByKey, clearAll or the styling loops.
	 */
	public final void setDarkTheme(boolean b) {
		this.lightBackground = b;
		ArrayAdapter dropdownAdapter;
		if(b) {
			dropdownAdapter = new DropDownAdapter(this, context,
					android.R.layout.simple_spinner_dropdown_item);
		} else {
			dropdownAdapter = new DropDownAdapter(this, context,
					android.R.layout.simple_list_item_checked);
		}
		if ((adapter != null) && !adapter.isEmpty()) {
			int count = adapter.getCount();
			for (int i=0; i < count; ++i) {
				dropdownAdapter.add(adapter.getItem(i));
			}
		}
		adapter = dropdownAdapter;
		setAdapter(adapter);
		if (null != selectedItems && selectedItems.size() > 0) {
			if (getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE) {
				selectByKey(((ListEntry) selectedItems.get(0)).key);
			} else {
				// len is read before the loop, so any entries selectByKey adds are not revisited.
				for (int i = 0, len = selectedItems.size(); i < len; i++) {
					selectByKey(((ListEntry) selectedItems.get(i)).key);
				}
			}
		}
	}

	public final void setCheckedMarkName(String name) {
		this.checkedMark = WidgetStyle.loadDrawable(name);
	}

	public final void setUncheckedMarkName(String name) {
		this.uncheckedMark = WidgetStyle.loadDrawable(name);
	}

	@Override
	public final void setScalePercent(int percent) {
		containerHandle.setScalePercent(percent);
	}
	
	public final void setHintText(String text) {
		textView.setHint(text);
	}
	
	/**
	 * On API 16 and up, a null description removes the container from accessibility; below that,
	 * it blanks the description instead.
	 */
	public final void setDescription(String description) {
		if(description != null) {
			this.container.setContentDescription(description);
			if(KonyMain.mSDKVersion >=16)
				container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		} else {
			if(KonyMain.mSDKVersion >=16){
				container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}else {
				container.setContentDescription("");
			}
		}
	}

	/**
	 * Modes outside 0 to 2 are ignored; outside single-line mode, the new mode is only stored for
	 * the next setSingleLine(true).
	 */
	public final void setEllipsizeMode(int mode) {
		if(mode < 0 || mode > 2) {
			return;
		}
		ellipsize = toTruncateAt(mode);

		if(singleLine && textView != null) {
			textView.setEllipsize(ellipsize);
		}
	}

	public final void setDropDownEllipsizeMode(int mode){
		if(mode < 0 || mode > 2) {
			return;
		}

		dropDownEllipsize = toTruncateAt(mode);
	}

	/**
	 * Reads exactly four values, so a shorter array throws; the values are copied into this view's
	 * own array.
	 */
	public final void setPaddingValues(int paddingValues[]) {
		for(int i=0; i<4; i++) {
			padding[i] = paddingValues[i];
		}

		LayoutUtils.applySpacing(padding, outerLayout, listParams);
	}

	public final void setHintColor(int color) {
		textView.setHintTextColor(color);
	}

	/**
	 * An unchanged mode does nothing; a change raises needsRefresh only when a dialog already
	 * exists.
	 */
	public final void setDisplayMode(int mode) {
		if(displayMode != mode) {
			displayMode = mode;
			if(dialog != null) {
				needsRefresh = true;
			}
		}
	}

	public final void setTextGravityMode(int mode) {
		switch(mode) {
		case 2:
			textGravityMode = Gravity.CENTER;
			break;
		case 3:
			textGravityMode = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		default:
			textGravityMode = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		}
	}

	public final void setNormalIcon(String normalIcon) {
		this.normalIconName = normalIcon;
		arrowView.setBackgroundDrawable(WidgetStyle.loadDrawable(normalIconName));
	}

	public final void setPopupIcon(String popupIcon) {
		this.popupIconName = popupIcon;
	}

	/**
	 * Searches in adapter order using case-sensitive equals, unlike applyCheckMark, and needs an
	 * adapter. A hit checks that list position, shows the value, updates selectedItems and
	 * notifies the state sink; unlike a click, multiple-choice mode never removes the entry here.
	 * A miss returns null and changes nothing.
	 */
	public final ListEntry selectByKey(String key) {
		ListEntry entry = null;
		boolean found = false;
		int i;
		for(i=0; i<adapter.getCount(); i++) {
			entry = ((ListEntry)(adapter.getItem(i)));
			if(entry.key.equals(key)) {
				found = true;
				break;
			}
		}
		if(found) {
			super.setItemChecked(i, true);    // sets the entry as selected item
			textView.setText(entry.value);

			if(getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
				if(!selectedItems.contains(entry)) {
					selectedItems.add(entry);
				}
			} else {
				if(!selectedItems.contains(entry)) {
					selectedItems.clear();
					selectedItems.add(entry);
				}
			}
			if(stateListener !=null){
				stateListener.updateState(SELECTED_MODEL_KEY, selectedItems);
			}
		} else {
			// The loop leaves the last examined entry behind, so a miss must reset it to return
			// null.
			entry = null;
		}
		return entry;
	}

	public final void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	//0 left 1 top 2 right 3 bottom
	public final void setPaddingRects(int[] rect) {
		// paddingRect is the working copy that PaddingLayout overwrites on scaling;
		// basePaddingRect keeps the unscaled values. Nothing is repainted until applyStyles or a
		// scale call runs.
		paddingRect = new Rect();
		paddingRect.left = rect[0];
		paddingRect.top = rect[1];
		paddingRect.right = rect[2];
		paddingRect.bottom = rect[3];

		basePaddingRect = new Rect();
		basePaddingRect.left = rect[0];
		basePaddingRect.top = rect[1];
		basePaddingRect.right = rect[2];
		basePaddingRect.bottom = rect[3];
	}
	
	/**
	 * Dismisses the dialog, detaches drawable callbacks and passes the drawables to
	 * WidgetStyle.recycleDrawable. itemViews becomes null, so clearAll, applySelector and
	 * applyItemStyles need a new adapter from setDarkTheme afterwards.
	 */
	public final void cleanup() {
		if(itemViews != null) {
			itemViews.clear();
			itemViews = null;
		}
		
		if(dialog != null) {
			dialog.dismiss();
		}
		
		if(focusedBackground != null) {
			focusedBackground.setCallback(null);
		}
		focusedBackground = null;

		if(normalDrawable != null) {
			normalDrawable.setCallback(null);
		}
		WidgetStyle.recycleDrawable(normalDrawable);

		WidgetStyle.recycleDrawable((Drawable) null);
		if(focusedDrawable != null) {
			focusedDrawable.setCallback(null);
		}
		WidgetStyle.recycleDrawable(focusedDrawable);
		WidgetStyle.recycleDrawable((Drawable) null);


		if(checkedMark != null) {
			checkedMark.setCallback(null);
		}
		WidgetStyle.recycleDrawable(checkedMark);

		if(uncheckedMark != null) {
			uncheckedMark.setCallback(null);
		}
		WidgetStyle.recycleDrawable(uncheckedMark);
	}

	public final void setDefaultStyle(WidgetStyle defaultStyle) {
		this.defaultStyle = defaultStyle;
		if(defaultStyle != null) {
			normalDrawable = defaultStyle.createBackgroundDrawable();
			if(normalDrawable instanceof PaddedDrawable) {
				((PaddedDrawable)normalDrawable).setPaddingEnabled(true);
			}
		} else {
			normalDrawable = new PaddedDrawable(Color.TRANSPARENT);
		}
	}

	/**
	 * laidOut makes this run only once, because adding container to outerLayout a second time
	 * would fail while it already has a parent.
	 */
	public final void attachContainer() {
		if(!laidOut) {
			outerLayout.addView(container, containerParams);
			outerLayout.setLayoutParams(listParams);
			applyStyles();
			laidOut = true;
		}
	}

	public final View getContainerView() {
		return outerLayout;
	}

	/**
	 * Re-runs each setter so the background drawables and fallbacks are rebuilt, then repaints the
	 * display row, and finally the selector and list rows.
	 */
	public final void resetStyles() {
		setDefaultStyle(defaultStyle);
		setFocusStyle(focusStyle);
		setEnabledStyle(enabledStyle);
		setSelectedStyle(selectedStyle);
		applyStyles();
		setStyled(styled);
	}

	@Override
	public final void reapplyScale() {
		containerHandle.reapplyScale();
	}

	@Override
	public final boolean isFocusRequested() {
		return containerHandle.isFocusRequested();
	}

	/**
	 * Builds the focused background, with padding enabled when it is a PaddedDrawable.
	 */
	public final void setFocusStyle(WidgetStyle focusStyle) {
		this.focusStyle = focusStyle;
		if(focusStyle != null) {
			focusedDrawable = focusStyle.createBackgroundDrawable();
			if(focusedDrawable instanceof PaddedDrawable) {
				((PaddedDrawable)focusedDrawable).setPaddingEnabled(true);
			}
		}
	}

	/**
	 * Empties the text, checked positions, entries, selection and row registry; needs adapter and
	 * itemViews, and does not notify the state sink.
	 */
	public final void clearAll() {
		textView.setText("");
		this.clearChoices();
		adapter.clear();
		selectedItems.clear();
		itemViews.clear();
	}

	/**
	 * Paints the display row: padding goes into a PaddedDrawable background when there is one,
	 * otherwise onto the container. With a focus drawable, a state list shows it when focused or
	 * pressed and the normal drawable otherwise. Text colors are set last.
	 */
	public final void applyStyles() {
		if(paddingRect == null) {
			paddingRect = new Rect();
		}        
		if(normalDrawable != null && normalDrawable instanceof PaddedDrawable) {
			Rect normalPadding = new Rect();
			normalDrawable.getPadding(normalPadding);
			if(defaultStyle != null) {
				// Border width is subtracted before comparing, e.g. drawable padding 8 with border
				// 2 gives 6 per side, so a paddingRect of 6 on all sides matches and the container
				// background is not cleared first.
				normalPadding.set(normalPadding.left - defaultStyle.getBorderWidth(), normalPadding.top - defaultStyle.getBorderWidth(),
						normalPadding.right - defaultStyle.getBorderWidth(), normalPadding.bottom - defaultStyle.getBorderWidth());
			}
			if(!paddingRect.equals(normalPadding)) {
				container.setBackgroundDrawable(null);
			}
			((PaddedDrawable)normalDrawable).applyPadding(paddingRect);
		} else {
			container.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
		}
		if(focusedDrawable != null) {
			if(focusedDrawable instanceof PaddedDrawable) {
				((PaddedDrawable)focusedDrawable).applyPadding(paddingRect);
			} else {
				container.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
			}

			focusedBackground = new StateListDrawable();
			focusedBackground.addState(FOCUSED_STATE_SET, focusedDrawable);
			focusedBackground.addState(PRESSED_ENABLED_STATE_SET, focusedDrawable);
			focusedBackground.addState(ENABLED_STATE_SET, normalDrawable);
			container.setBackgroundDrawable(focusedBackground);
		} else {
			container.setBackgroundDrawable(normalDrawable);
		}

		// Focused and pressed text use the focus style color, falling back to the default style
		// color and then black; other states use the default color or black.
		int[][] states = new int[][] { FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET };
		int[] colors = new int[] {
				focusStyle != null ? focusStyle.getTextColor() : defaultStyle != null ? defaultStyle.getTextColor() : Color.BLACK,
				focusStyle != null ? focusStyle.getTextColor() : defaultStyle != null ? defaultStyle.getTextColor() : Color.BLACK,
						defaultStyle != null ? defaultStyle.getTextColor() : Color.BLACK };
		textColors = new ColorStateList(states, colors);
		textView.setTextColor(textColors);
		updateFocusStyle();
	}

	public final void relayout() {
		outerLayout.setLayoutParams(listParams);
		applyStyles();
	}

	public final View getView() {
		layoutFill(true);
		return container;
	}

	public final ArrayList getSelectedItems() {
		return this.selectedItems;
	}

	/**
	 * The selected style becomes the list selector only when styled; every registered row is then
	 * recolored to match.
	 */
	public final void applySelector() {
		if(styled && selectedStyle != null) {
			setSelector(selectedStyle.createBackgroundDrawable());
		} else {
			setSelector(defaultSelector);
		}
		ArrayList itemViews = this.itemViews;
		for(Object obj : itemViews) {
			applyItemTextColor((View)obj);
		}
	}

	public final void applyItemStyles() {
		ArrayList itemViews = this.itemViews;
		for(Object obj : itemViews) {
			applyItemStyle((View)obj);
		}
	}

	public final void setUserData(Object userData) {
		this.userData = userData;
	}

	/**
	 * In touch mode, requestFocus succeeds only for views that are focusable in touch mode, so
	 * that flag is turned on just around the call.
	 */
	final void setFocus() {
		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.setFocusableInTouchMode(false);
	}

	public final void setWeight(float weight) {
		listParams.width = 0;
		listParams.weight = weight;
	}

	/**
	 * Fills width at all three levels; text weight 1 gives the text whatever width the arrow
	 * leaves.
	 */
	public final void layoutFill(boolean weight) {
		listParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		fullHeightParams.width = LayoutParams.FILL_PARENT;
		containerParams.width = LayoutParams.FILL_PARENT;
		textParams.weight = 1.0f;
		textView.setLayoutParams(textParams);
		outerLayout.setLayoutParams(listParams);
		container.setLayoutParams(containerParams);
	}

	/**
	 * Listeners are installed only when true; false makes the views unclickable, while they keep
	 * any listener already set.
	 */
	public final void setInteractive(boolean interactive) {
		arrowView.setFocusable(interactive);
		textView.setFocusable(interactive);
		container.setClickable(interactive);
		arrowView.setClickable(interactive);
		textView.setClickable(interactive);
		if(interactive) {
			container.setOnClickListener(clickHandler);
			arrowView.setOnClickListener(clickHandler);
			textView.setOnClickListener(clickHandler);
		}
	}
}
