/*
 * Holds one editable text field and every setting for it: input type bits, filters, styles,
 * backgrounds, sizes and autocomplete suggestions. Most setters only change fields. inputType
 * reaches the field through applyInputType and applyKeyListener, and backgrounds and text colours
 * reach it through applyStyles. attachView adds the field once and runs setupAutoComplete, which
 * applies input type, key listener, suggestion adapter and, in most cases, styles; relayout runs
 * it again. The mode, flag, case and password setters all edit the same inputType, so the order of
 * their calls changes the result.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import app.animation.FlexContainer;
import app.animation.PaddedDrawable;

/**
 * Wraps a single EditText (an autocomplete InnerTextView or a InnerEditText) in a LinearLayout
 * and keeps the input-type bits, filters, styles and backgrounds for it; scaling calls go to the
 * inner view.
 */
public final class TextInputView extends LinearLayout implements ScalableView {
	/**
	 * Style for the focused state; it and unfocusedStyle may each be null, in which case text
	 * falls back to black and plain text styling.
	 */
	private WidgetStyle focusedStyle = null;
	private ColorStateList textColors;
	private WidgetStyle unfocusedStyle = null;
	// padding Rect
	Rect paddingRect = null;
	/**
	 * setPaddings fills both rects with the same values; the inner view overwrites paddingRect
	 * with scaled copies of these, and applyStyles reads paddingRect.
	 */
	Rect basePaddingRect = null; // without scale affects
	/**
	 * Set only by setMultiLine; setMode then adds the multi-line flag, and the inner view picks
	 * the text area height key.
	 */
	boolean multiLine;
	// widget background
	private Drawable focusedBackground = null;
	private Drawable unfocusedBackground = null;
	/**
	 * Built by applyStyles only when a focused background exists.
	 */
	private StateListDrawable stateBackground;
	/**
	 * The field's background at construction, used for unset or disabled styles and as the padding
	 * source when setPaddings was never called.
	 */
	private Drawable originalBackground;
	
	private LinearLayout.LayoutParams innerLayoutParams = null;
	private LinearLayout.LayoutParams outerLayoutParams;
	EditText editText = null;
	
	/**
	 * Android InputType bits accumulated by the mode, flag, case and password setters.
	 */
	private int inputType = 0;
	/**
	 * Only setCaseMode(11) writes this; applyInputType then ignores inputType.
	 */
	private int inputMode = 0;
	/**
	 * The capitalization flag last added by setInputFlags, kept so the next call can clear it
	 * first.
	 */
	private int inputFlagMask = 0;
	
	// pending mode is used to reset case mode pending the unchecking of the password mode
	private int pendingMode = -1;
	
	/**
	 * Last value given to setPasswordMasked, reapplied when password mode is turned off.
	 */
	private boolean passwordMasked = true;
	private boolean autoPasswordSwitch = false;
	private boolean passwordAllowed = false;
	/**
	 * True while setPasswordMasked(false) has added the visible-password variation; cleared when
	 * masking or password mode comes back on.
	 */
	private boolean passwordTemporarilyShown = false;	
	
	float lineSpacing;
	float lineSpacingExtra;
	
	private ForbiddenCharsFilter charFilter = null;	
	/**
	 * Read by ForbiddenCharsFilter on every edit; characters it contains are dropped.
	 */
	String allowedChars = null;
	// support for maxLength property
	private InputFilter.LengthFilter lengthFilter = null;
	// auto complete support
	private ArrayList<String> suggestions;
	private ArrayAdapter<String> suggestionAdapter;
	private boolean autoComplete = false;
	private int autoCompleteThreshold = 1;
	
	/**
	 * Guards attachView so the field is added to this layout at most once.
	 */
	private boolean added = false;
    public boolean needsRefresh = true;
	private boolean allCaps = false;
	private boolean capSentences=false;
	/**
	 * Bits last added by setCaseMode 9 or 10, kept so a later case mode can clear them.
	 */
	private int caseFlagMask = 0;
	private boolean phoneMode = false;
	/**
	 * The inner field as ScalableView; all scaling calls forward to it.
	 */
	private ScalableView scalableDelegate;
	
	StateSink listener;

	/**
	 * A negative attribute id matches when that state is absent, so this set matches a view that
	 * is not enabled.
	 */
	private static final int[] DISABLED_STATE_SET = {
		-android.R.attr.state_enabled, };

	/* Constructors */

	public TextInputView(Context ctx, int scalePercent) {
		// A scalePercent of exactly 1 selects the autocomplete inner view; every other value
		// selects InnerEditText, and the value is not kept as a scale.
		super(ctx);
		if(1 == scalePercent){
			autoComplete=true;
			editText = new InnerTextView(this, ctx);
		} else {
			editText = new InnerEditText(this, ctx);
		}
		scalableDelegate=(ScalableView)editText;
		innerLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		outerLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setFocusableInTouchMode(true);
		// Captured before the padding is zeroed, so applyStyles can still read the background's
		// own padding.
		originalBackground=editText.getBackground();
		editText.setPadding(0, 0, 0, 0);
	}

	/* Editing */

	private void replaceFilter(InputFilter newFilter, InputFilter oldFilter) {
		// Rebuilds the filter array: removes oldFilter if present and appends newFilter, keeping
		// other filters in order; either argument may be null.
		InputFilter[] inFilters = editText.getFilters();

		ArrayList<InputFilter> filterList = new ArrayList<InputFilter>(Arrays.asList(inFilters));

		if (oldFilter != null && filterList.contains(oldFilter)) {
			filterList.remove(oldFilter);
		}
		if (newFilter != null) {
			filterList.add(newFilter);
		}

		InputFilter[] newFilters = filterList.toArray(new InputFilter[filterList.size()]);
		editText.setFilters(newFilters);
	}

	/* State Changes */
	final void updateBackground() {
        // Restyles the text for the current focus state; underlining is kept if either style asks
        // for it, so focusing an underlined field keeps the underline. With no style for the
        // current state, the text style is reset and underlined only when the other style
        // underlines.
        needsRefresh = true;
		if (editText.isFocused()) {
			if (focusedStyle != null) {
				if (unfocusedStyle!= null && unfocusedStyle.isUnderlineText()){
					focusedStyle.applyStyleOptional(editText, true);
				} else {
					focusedStyle.applyStyleOptional(editText, focusedStyle.isUnderlineText());
				}
			} else {
				if(unfocusedStyle!= null && unfocusedStyle.isUnderlineText()){
					WidgetStyle.applyTextStyle(editText, false, true);
				} else {
					WidgetStyle.applyTextStyle(editText, false, false);
				}
			}
		} else if(unfocusedStyle!= null) {
			if (focusedStyle!= null && focusedStyle.isUnderlineText()){
				unfocusedStyle.applyStyleOptional(editText, true);
			} else {
				unfocusedStyle.applyStyleOptional(editText, unfocusedStyle.isUnderlineText());
			}
		} else {
			if (focusedStyle!= null && focusedStyle.isUnderlineText()){
				WidgetStyle.applyTextStyle(editText, false, true);
			} else {
				WidgetStyle.applyTextStyle(editText, false, false);
			}
		}
	}

	/**
	 * Called after every change to inputType or inputMode; the key listener is set separately by
	 * applyKeyListener.
	 */
	final void applyInputType() {
		// mode 11: numeric keyboard with masked characters
		if(inputMode == 11) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			TransformationMethod t = PasswordTransformationMethod.getInstance();
			editText.setTransformationMethod(t);
		}
		else {
			editText.setInputType(inputType);
		}
	}

	public final void setFillHeight(boolean fill) {
		// innerLayoutParams belongs to this layout (set in attachView) and outerLayoutParams to
		// the field, so both follow the flag.
		innerLayoutParams.height = fill ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		outerLayoutParams.height = !fill ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.FILL_PARENT;
	}

	@Override
	public final void setScalable(boolean flag) {
		scalableDelegate.setScalable( flag );
	}

	public final void setGravityAll(int gravity) {
		// Sets gravity both for this layout's place in its parent and for how it places the field.
		innerLayoutParams.gravity = gravity;
		this.setGravity(gravity);
	}

	public final void setTextGravity(int gravity) {
		editText.setGravity(gravity);
	}

	public final void setVisibilityAll(int visibility) {
		editText.setVisibility(visibility);
		this.setVisibility(visibility);
	}

	public final void addTextWatcher(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}
	
	public final void setEditorActionListener(TextView.OnEditorActionListener listener){
		editText.setOnEditorActionListener(listener);
	}

	public final void setListener(StateSink listener) {
		this.listener = listener;
	}

	public final void setPasswordMode(boolean mode) {
		
		// turning password mode on ends a temporarily visible password
		if (mode && passwordTemporarilyShown && ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
		        == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			inputType &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			passwordTemporarilyShown = false;
		}

		if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
			if (mode) {
				// 0x80 equals TYPE_TEXT_VARIATION_PASSWORD, and it is also part of the
				// visible-password variation; if it is already set, turning password mode on
				// changes nothing here.
				if ((inputType & 0x80) == 0) {
					if (autoPasswordSwitch) {
						// The auto switch replaces the whole inputType with plain text password,
						// dropping every flag, and setCaseMode(0) clears the case fields and
						// caseFlagMask.
						inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
						setCaseMode(0);
					}
					else {
						inputType = inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}
				}
			}
			else {
				if ((inputType & 0x80) != 0) {
					
					// Subtraction only clears the bit because it was tested just above. Masking is
					// then reapplied and the mode from setPendingMode restored; with none set,
					// pendingMode is -1, which clears the case flags.
					inputType -= InputType.TYPE_TEXT_VARIATION_PASSWORD;
					setPasswordMasked(passwordMasked);
					setCaseMode(pendingMode);
				}
			}
		}
		else {
			// In other classes the variation bits are not used for passwords, so masking is done
			// with the transformation method instead.
			if (mode) {
				editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			else {
				editText.setTransformationMethod(null);
			}
		}

		applyInputType();
		applyKeyListener();
	}

	public final void setPasswordMasked(boolean mask) {
		
		passwordMasked = mask;
		
		// Only the unmask branch below adds NO_SUGGESTIONS, so it marks the unmasked state;
		// without it, masking returns early and applies nothing.
		if (mask) {
			if((inputType &  InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0) {
				return;
			}
			else {
				inputType &= ~(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				
				if (passwordTemporarilyShown && ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
				        == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
					inputType &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
					passwordTemporarilyShown = false;
					setCaseMode(pendingMode);
				}
			}
			
		}
		else {
			// Example: text class 0x1 with passwordAllowed becomes 0x91, then 0x80091 with the
			// no-suggestions flag; if the password bit is already set, only the flag is added.
			if (passwordAllowed && (inputType & 0x80) != 128) {				
				inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				passwordTemporarilyShown = true;
			}
			if((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0x80000)
				return;
			inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
	
		applyInputType();
	}

	public final void setPasswordAllowed(boolean allowed) {
		passwordAllowed = allowed;
	}
	
	public final void setAutoPasswordSwitch(boolean autoSwitch) {
		autoPasswordSwitch = autoSwitch;
	}

	@Override
	public final void setScalePercent(int scalePercent) {
		scalableDelegate.setScalePercent( scalePercent );
	}
	
	public final void setHint(String hint) {
		editText.setEllipsize(TextUtils.TruncateAt.END);
		editText.setHint(hint);
	}
	
	/**
	 * Null removes the field from accessibility on API 16 and above, where
	 * setImportantForAccessibility exists; below that the description is emptied instead.
	 */
	public final void setDescription(String description) {
		if (description != null) {
			editText.setContentDescription(description);
			int api16Lvl = android.os.Build.VERSION_CODES.JELLY_BEAN;
			if (KonyMain.mSDKVersion >= api16Lvl) {
				editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		} else {
			int api16Lvl = android.os.Build.VERSION_CODES.JELLY_BEAN;
			if (KonyMain.mSDKVersion >= api16Lvl) {
				editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				editText.setContentDescription("");
			}

		}
	}
	
	public final void removeTextWatcher(TextWatcher watcher) {
		editText.removeTextChangedListener(watcher);
	}
	
	public final void applyMargins(int[] paddings) {
		LayoutUtils.applyLayoutParams(paddings, this, innerLayoutParams);
	}

	public final void setHintColor(int color) {
		editText.setHintTextColor(color);
	}

	public final void setPaddings(int[] paddings) 
	{
		// Expects at least four values in left, top, right, bottom order. Nothing reaches the
		// field until applyStyles runs.
		paddingRect = new Rect();
		paddingRect.left = paddings[0];
		paddingRect.top = paddings[1];
		paddingRect.right = paddings[2];
		paddingRect.bottom = paddings[3];
		
		basePaddingRect = new Rect();
		basePaddingRect.left = paddings[0];
		basePaddingRect.top = paddings[1];
		basePaddingRect.right = paddings[2];
		basePaddingRect.bottom = paddings[3];
	}

	public final void setAllowedChars(String allowed) {
		if (allowed == null) {
			replaceFilter(null, charFilter);
			allowedChars = null;
			charFilter = null;
		}
		else {
			allowedChars = allowed;
			
			// An existing filter is kept when only the string changes, because it reads
			// allowedChars on each edit.
			if (charFilter == null) {
				charFilter = new ForbiddenCharsFilter(this);
				replaceFilter(charFilter, null);
			}
		}
	}

	public final void setAutoCompleteThreshold(int count) {
		autoCompleteThreshold = count;
	}

	public final void setMaxLength(int length) {
		// Negative lengths are ignored. Text already in the field is not rechecked when the
		// filters change, so longer text is cut here: a length of 3 on "abcdef" leaves "abc".
		if (length >= 0) {
			InputFilter.LengthFilter previous = null;
			if (lengthFilter != null) {
				previous = lengthFilter;
			}

			lengthFilter = new InputFilter.LengthFilter(length);

			replaceFilter(lengthFilter, previous);

			String characters = getCharacters();
			if (length < characters.length()) {
				editText.setText(characters.substring(0, length));
			}
		}
	}

	public final void setInputFlags(int flag) {
		switch (flag) {
		case 1:
			// The previous capitalization flag is cleared from inputType before the new one is
			// OR-ed in.
			inputType &= ~inputFlagMask;
			inputFlagMask = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			inputType |= inputFlagMask;
			break;
		case 2:
			inputType &= ~inputFlagMask;
			inputFlagMask = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			inputType |= inputFlagMask;
			break;
		case 3:
			inputType &= ~inputFlagMask;
			inputFlagMask = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			inputType |= inputFlagMask;
			break;
		// Adds the visible-password variation and leaves the current capitalization flag in place.
		case 4:
			inputType = inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			break;
		// Any other value clears the last capitalization flag; calling with 1 and then 2 leaves
		// only CAP_SENTENCES set.
		default:
			inputType &= ~inputFlagMask;
			inputFlagMask = 0;
		}

		applyInputType();
	}

	public final void setMinLines(int count) {
		editText.setMinLines(count);
	}
	
	public final void setCaseMode(int mode) {
		// Resetting these first makes each call replace the earlier case mode. Modes 5 to 8 only
		// set allCaps and capSentences, which applyKeyListener passes as the sign and decimal
		// options of PhoneDigitsKeyListener in the phone class.
		phoneMode = false;
		allCaps = false;
		capSentences = false;

		switch(mode){
			case 5:
				allCaps=true;
				break;
			case 6:
				capSentences=true;
				break;
			case 7:
				allCaps=true;
				capSentences=true;
				break;
			case 8:
				allCaps=false;
				capSentences=false;
				break;
			case 9:
				inputType &= ~caseFlagMask;
				caseFlagMask = 32;
				inputType |= caseFlagMask;
				break;
			case 10:
				inputType &= ~caseFlagMask;
				caseFlagMask = 16;
				inputType |= caseFlagMask;
				break;
			case 11:
				// No other line writes inputMode, so the numeric masked input stays after later
				// calls.
				inputMode = mode;
				break;
			case 12:
				phoneMode=true;
				break;			
			default:
				inputType &= ~caseFlagMask;
				caseFlagMask = 0;
				break;
		}

		applyInputType();
		applyKeyListener();  
	}
	
	
	/**
	 * Values 0 to 5 map to Done, Go, Next, Search, Send and Previous; Previous needs API 11, and
	 * any other value leaves the options unchanged.
	 */
	public final void setImeAction(int action) {
		if (action == 0) {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else if (action == 1) {
			editText.setImeOptions(EditorInfo.IME_ACTION_GO);
		}
		else if (action == 2) {
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		else if (action == 3) {
			editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		}
		else if (action == 4) {
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		}
		else if (KonyMain.mSDKVersion >= 11 && action == 5) {
			editText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
		}
	}
	
	
	public final void setPendingMode(int mode) {
		// Case mode that setPasswordMode and setPasswordMasked restore when the password stops
		// being password or temporarily visible.
		pendingMode = mode;
	}

	public final void cleanup()
	{
		// Each drawable's callback is detached so it no longer points at the field. After this,
		// applyStyles needs setPaddings, since it reads originalBackground when paddingRect is
		// null.
		if (originalBackground != null) {
			originalBackground.setCallback(null);
		}
		originalBackground = null;
		if (stateBackground != null) {
			stateBackground.setCallback(null);
		}
		stateBackground = null;
		if (unfocusedBackground != null) {
			unfocusedBackground.setCallback(null);
		}
		unfocusedBackground = null;
		if (focusedBackground != null) {
			focusedBackground.setCallback(null);
		}
		focusedBackground = null;
		editText.setBackgroundDrawable(null);
	}

	public final void setUnfocusedStyle(WidgetStyle style) {
		unfocusedStyle = style;
		
		// A style without its own background falls back to originalBackground only when disabled;
		// a null style always uses it, whereas setFocusedStyle stores null in that case.
		if (unfocusedStyle != null) {
			unfocusedBackground = style.getStyledBackground(true);
			if (unfocusedBackground == null && style.isDisabled()) {
				unfocusedBackground = originalBackground;
			}
		}
		else {
			unfocusedBackground = originalBackground;
		}
	}

	public final void attachView() {
		// The layout params set here come from innerLayoutParams and the field's from
		// outerLayoutParams.
		if (!added) {
			this.setLayoutParams(innerLayoutParams);
			this.addView(editText, outerLayoutParams);
			setupAutoComplete();
			added = true;
		}
	}
	
	public final void refreshStyles() {
		// Rereading both backgrounds from the current style objects lets changes inside them take
		// effect.
		setUnfocusedStyle(unfocusedStyle);
		setFocusedStyle(focusedStyle);
		applyStyles();
	}
	
	@Override
	public final void reapplyScale() {
		scalableDelegate.reapplyScale();
	}
	
	@Override
	public final boolean isFocusRequested()
	{
		return scalableDelegate.isFocusRequested();
	}

	public final void setFocusedStyle(WidgetStyle style) {
		focusedStyle = style;
		
		if (style != null) {
			focusedBackground = style.getStyledBackground(true);
			if (focusedBackground == null && style.isDisabled()) {
				focusedBackground = originalBackground;
			}
		}
		else {
			focusedBackground = null;
		}
	}

	@Override
	public final void setOnFocusChangeListener(OnFocusChangeListener listener) {
		editText.setOnFocusChangeListener(listener);
	}

	public final void applyStyles() {
		Drawable selectedDrawable = null;
		Rect padding = new Rect();
		boolean hasPadding;
		
		// Padding comes from paddingRect when set, otherwise from originalBackground's own
		// padding, which sets hasPadding.
		if(paddingRect != null){
			padding = paddingRect;
			hasPadding = paddingRect != null;
		} else {
			hasPadding = originalBackground.getPadding(padding);
		}
		
		// Padded drawables take the padding through applyPadding; bitmap backgrounds get it set on
		// the field instead.
		if (hasPadding) {
			if (unfocusedBackground instanceof PaddedDrawable) {
				((PaddedDrawable) unfocusedBackground).applyPadding(padding);
			}
			else if (unfocusedBackground instanceof BitmapDrawable) {
				editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			}

			if (focusedBackground instanceof PaddedDrawable) {
				((PaddedDrawable) focusedBackground).applyPadding(padding);
			}
			else if (focusedBackground instanceof BitmapDrawable) {
				editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			}
		}

		// When both states use the original background no state list is needed, and the else
		// branch sets that background directly.
		if (unfocusedBackground == originalBackground && focusedBackground == originalBackground) {
			focusedBackground = null;
		}

		if (focusedBackground != null) {
			// A state list uses the first entry that matches, so focus is tested before the
			// disabled and enabled sets.
			stateBackground = new StateListDrawable();
			stateBackground.addState(FOCUSED_STATE_SET, focusedBackground);
			stateBackground.addState(DISABLED_STATE_SET, unfocusedBackground);
			stateBackground.addState(ENABLED_STATE_SET, unfocusedBackground);

			((DrawableContainer.DrawableContainerState)stateBackground.getConstantState()).setConstantSize(true);
			selectedDrawable = stateBackground;
			editText.setBackgroundDrawable(selectedDrawable);
		}
		else {
			editText.setBackgroundDrawable(null);
			editText.setBackgroundDrawable(unfocusedBackground);
			// With the original background, the padding found above replaces the zero padding set
			// in the constructor.
			if (unfocusedBackground == originalBackground) {
				editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);				
			}
		}

		// Colours pair with states in order: focused takes the focused style's colour, disabled
		// and enabled the unfocused one; a missing style gives black.
		final int[][] states = new int[][] { FOCUSED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET };
		int[] colors = null;
		if (focusedStyle != null) {
			colors = new int[] { focusedStyle.getTextColor(), unfocusedStyle != null ? unfocusedStyle.getTextColor()
			        : Color.BLACK,
			  unfocusedStyle != null ? unfocusedStyle.getTextColor() : Color.BLACK };
		}
		else {
			colors = new int[] { unfocusedStyle != null ? unfocusedStyle.getTextColor() : Color.BLACK, unfocusedStyle != null ? unfocusedStyle.getTextColor()
			        : Color.BLACK, unfocusedStyle != null ? unfocusedStyle.getTextColor() : Color.BLACK, };
		}
		textColors = new ColorStateList(states, colors);

		editText.setTextColor(textColors);
		updateBackground();
	}

	public final void relayout() {
		this.setLayoutParams(innerLayoutParams);
		setupAutoComplete();
	}

	public final String getCharacters() {
		return editText.getText().toString();
	}

	public final View getView() {
		return editText;
	}

	public final void setupAutoComplete(){
		// Runs on attach and relayout. The adapter is built only for the autocomplete field and
		// only when suggestions were already stored.
		applyInputType();
		applyKeyListener();  
		
		if (autoComplete && suggestions != null) {
			suggestionAdapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, suggestions);
			((AutoCompleteTextView) editText).setThreshold(autoCompleteThreshold);
			((AutoCompleteTextView) editText).setAdapter(suggestionAdapter);
		}
		
		// Inside a FlexContainer, styles are applied here only when the inner view's
		// isFocusRequested returns true.
		if(!(editText.getParent() instanceof FlexContainer) || ((ScalableView) editText).isFocusRequested()){
			applyStyles();
		}
	}

	public final void setSingleLine() {		
		editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		// inputType changes here without being pushed; the next applyInputType does that.
		inputType |= InputType.TYPE_CLASS_TEXT;
		editText.setLines(1);
		editText.setMaxLines(1);
		editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public final void setMultiLine() {
		// Setting the flag first lets later setMode calls add the multi-line flag; this method
		// does not change inputType itself.
		multiLine = true;
		editText.setMinLines(4);
		editText.setGravity(Gravity.LEFT | Gravity.TOP);

		// scrollbars are not initialized on API level 20
		if( KonyMain.mSDKVersion <= 19 || KonyMain.mSDKVersion >= 21 ){
			// initializeScrollbars is a declared View method reached by reflection and made
			// accessible; any exception is caught and ignored, leaving only
			// setVerticalScrollBarEnabled.
			try{
				//getting the array of styled attributes
				TypedArray arr = KonyMain.getAppContext().obtainStyledAttributes(
		                new int[] { android.R.attr.scrollbarSize,
		                        android.R.attr.scrollbarThumbHorizontal,
		                        android.R.attr.scrollbarThumbVertical,
		                        android.R.attr.scrollbarStyle,
		                        android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
		                        android.R.attr.scrollbarAlwaysDrawVerticalTrack,
		                        android.R.attr.scrollbarDefaultDelayBeforeFade,
		                        android.R.attr.scrollbarFadeDuration,
		                        android.R.attr.scrollbars,
		                        android.R.attr.scrollbarStyle,
		                        android.R.attr.scrollbarTrackHorizontal,
		                        android.R.attr.scrollbarTrackVertical,
		                        android.R.attr.scrollHorizontally,
		                        android.R.attr.scrollingCache,
		                        android.R.attr.scrollViewStyle,
		                        android.R.attr.fadeScrollbars });

				//reflection will be used to initiate ScrollBar Drawables
				Method s = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
			    s.setAccessible(true);
			    if(s!=null){
			        s.invoke(editText, arr);
			    }
			    arr.recycle();
			}catch(ArrayIndexOutOfBoundsException e){
				
			} catch (Exception e) {
			}
		}
		editText.setVerticalScrollBarEnabled(true);
	}

	public final View getEditView() {
		return editText;
	}

	public final int[] getSelectionRange() {
		return new int[] { editText.getSelectionStart(), editText.getSelectionEnd() };
	}
	
	public final void applyKeyListener() {
		// Only the phone class gets a new listener, built on each call; mode 12 gives the dialer
		// listener, otherwise a digits listener takes allCaps and capSentences as its sign and
		// decimal options.
		if ((inputType&InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE){
			if (phoneMode) {
				editText.setKeyListener(new PhoneKeyListener(this));
			}
			else {
				editText.setKeyListener(new PhoneDigitsKeyListener(this, allCaps, capSentences));
			}
		}
	}

	
	public final void setSuggestionsAndShow(LuaTable items) {
		// An empty table changes nothing, and each element must be a String. The casts need the
		// autocomplete field made with scalePercent 1. An existing adapter is detached, refilled
		// and reattached; otherwise a new one is built over suggestions.
		if (!items.list.isEmpty()) {
			int size = items.list.size();
			String array[] = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = (String) items.list.elementAt(i);
			}
			if (array.length > 0) {
				if (suggestions == null) {
					suggestions = new ArrayList<String>();
				}
				suggestions.clear();
				suggestions.addAll(Arrays.asList(array));
			}

			if (suggestionAdapter != null) {
				((AutoCompleteTextView) editText).setAdapter(new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
				suggestionAdapter.clear();
				int length = array.length;
				for (int i = 0; i < length; i++) {
					suggestionAdapter.add(array[i]);
				}
				((AutoCompleteTextView) editText).setAdapter(suggestionAdapter);
			}
			else {
				suggestionAdapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, suggestions);
				((AutoCompleteTextView) editText).setThreshold(autoCompleteThreshold);
				((AutoCompleteTextView) editText).setAdapter(suggestionAdapter);
			}
		}
	}

	public final void setSuggestions(LuaTable items) {
		// Stores suggestions without touching the adapter; they appear once setupAutoComplete or
		// setSuggestionsAndShow runs.
		if (!items.list.isEmpty()) {
			int size = items.list.size();
			String array[] = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = (String) items.list.elementAt(i);
			}
			if (array.length > 0) {
				if (suggestions == null) {
					suggestions = new ArrayList<String>();
				}
				suggestions.clear();
				suggestions.addAll(Arrays.asList(array));
			}
		}
	}

	public final void setFocus() {
		editText.requestFocus();
		// The keyboard request is posted to run later on the field's thread, after the focus
		// request above.
		editText.post(new ShowKeyboardTask(this));
	}

	public final void setHeight(int height) {
		// Sets the field's own height; this layout's height comes from setFillHeight.
		outerLayoutParams.height = height;
	}

	public final void setMode(int mode) {
		// Modes 1 and 2 replace inputType entirely, dropping password and flag bits; other
		// unlisted values only get the multi-line flag.
		switch (mode) {
		case 1:
			inputType = InputType.TYPE_CLASS_PHONE;
			break;
		case 2:
			inputType = InputType.TYPE_CLASS_TEXT;
			break;
		case 0:
			if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
			        == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				// XOR only clears here because both bits tested set; visible password 0x91 becomes
				// 0x01, then 0x81 below.
				inputType ^= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}
			
			if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
					inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			else {
				editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		}
			
		if(multiLine){
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		
		applyInputType();
		applyKeyListener();
	}

	public final void setSelection(int start, int end) {
		editText.setSelection(start, end);
	}

	public final void setText(String text) {
		CharSequence text1 = null;
		
		// hasFocus on this layout is true when the field inside has focus; a missing style or a
		// null formatText result keeps the raw text.
		if (hasFocus()) {
			if (focusedStyle != null) {
				text1 = focusedStyle.formatText(text);
			}
		}
		else if (unfocusedStyle != null) {
			text1 = unfocusedStyle.formatText(text);			
		}
		
		if (text1 == null) {
			text1 = text;
		}

		editText.setText(text1);
		// The cursor is placed after the last character.
		editText.setSelection(editText.getText().length());
	}

	public final void setWeight(float weight) {

		// Zero width lets the weight alone size this layout in its parent LinearLayout.
		innerLayoutParams.width = 0;
		innerLayoutParams.weight = weight;
	}

	public final void setWidth(int width) {
		outerLayoutParams.width = width;		
	}

	public final void setFillWidth(boolean fill) {

		innerLayoutParams.width = fill ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		outerLayoutParams.width = !fill ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.FILL_PARENT;
	}

	public final void setEnabledState(boolean state) {
		editText.setEnabled(state);
		editText.setFocusable(state);
		// Enabling also restores touch-mode focusability, which the constructor turns on first.
		if (state) {
			editText.setFocusableInTouchMode(state);
		}
	}

}
