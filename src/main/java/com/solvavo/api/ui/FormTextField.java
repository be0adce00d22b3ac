/*
 * Wraps one editable text box, plain or autocomplete, in a LinearLayout and manages its styling,
 * input type, suggestion items and focus. Most setters only record settings in fields (input type
 * bits, sign and decimal flags, styles, padding, layout params, items), and initialize, which runs
 * once, adds the box, applies the input type, key listener and adapter, then calls applyStyles.
 * applyStyles builds state-dependent backgrounds and text colors from the focused and unfocused
 * styles and ends in updateBackground. The child box calls updateBackground on every drawable
 * state change to reapply the text style that matches the current focus.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.PaddedDrawable;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;

public final class FormTextField extends LinearLayout {
    /**
     * The negative attribute makes this entry match when the view is not enabled.
     */
    private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    private ArrayAdapter adapter;
    private boolean allowDecimal;
    private boolean allowSign;
    private boolean autoComplete;
    private StateListDrawable stateBackground;
    private ColorStateList textColors;
    private WidgetStyle focusedStyle = null;
    private WidgetStyle unfocusedStyle = null;
    private ArrayList itemList;
    /**
     * Null means padding is taken from the stock background in applyStyles.
     */
    private Rect paddingRect = null;
    private Drawable defaultBackground;
    private Drawable focusedBackground = null;
    private Drawable unfocusedBackground = null;
    private LinearLayout.LayoutParams editParams = null;
    /**
     * Package-visible so SoftInputShower can hand it to the input method manager.
     */
    EditText editText = null;
    /**
     * Bits gathered by setInputMode and setSingleLine, or replaced by setMode; they reach the box
     * in initialize or at once in setMode.
     */
    private int inputType = 0;
    /**
     * Holds 11 after setInputMode(11); initialize checks it so the collected input type does not
     * replace password entry.
     */
    public int keyboardMode = 0;
    private boolean initialized;
    public boolean refreshPending;
    private boolean multiLine;
    private int threshold;
    private LinearLayout.LayoutParams editWrapParams;

    /**
     * The box type is chosen here once from autoCompleteMode and cannot change later; the box's
     * stock background is captured so styles can fall back to it.
     */
    public FormTextField(Context contexts, boolean autoCompleteMode) {
        super(contexts);
        this.autoComplete = false;
        this.initialized = false;
        // Characters that must be typed before suggestions appear, unless setThresholdValue
        // changes it before an adapter is attached.
        this.threshold = 1;
        this.refreshPending = true;
        this.allowSign = false;
        this.allowDecimal = false;
        this.autoComplete = autoCompleteMode;
        if(this.autoComplete) {
            this.editText = new AutoCompleteField(this, this.getContext());
        } else {
            this.editText = new EditTextField(this, this.getContext());
        }

        // -2 is wrap content, for both the container's own params and the params the box is added
        // with.
        this.editParams = new LinearLayout.LayoutParams(-2, -2);
        this.editWrapParams = new LinearLayout.LayoutParams(-2, -2);
        this.editText.setFocusableInTouchMode(true);
        this.defaultBackground = this.editText.getBackground();
    }

    /**
     * Reapplies the text style for the current focus, using the focused or unfocused style when
     * present and the static default otherwise. The underline flag passed is true if either style
     * underlines, so e.g. an underlined unfocused style with a non-underlined focused style still
     * underlines while focused.
     */
    final void updateBackground() {
        this.refreshPending = true;
        if(this.editText.isFocused()) {
            if(this.focusedStyle != null) {
                if(this.unfocusedStyle != null && this.unfocusedStyle.isUnderlineText()) {
                    this.focusedStyle.applyStyleOptional(this.editText, true);
                } else {
                    this.focusedStyle.applyStyleOptional(this.editText, this.focusedStyle.isUnderlineText());
                }
            } else if(this.unfocusedStyle != null) {
                if(this.unfocusedStyle.isUnderlineText()) {
                    WidgetStyle.applyTextStyle(this.editText, false, true);
                } else {
                    WidgetStyle.applyTextStyle(this.editText, false, false);
                }
            } else {
                WidgetStyle.applyTextStyle(this.editText, false, false);
            }
        } else if(this.unfocusedStyle != null) {
            if(this.focusedStyle != null && this.focusedStyle.isUnderlineText()) {
                this.unfocusedStyle.applyStyleOptional(this.editText, true);
            } else {
                this.unfocusedStyle.applyStyleOptional(this.editText, this.unfocusedStyle.isUnderlineText());
            }
        } else if(this.focusedStyle != null && this.focusedStyle.isUnderlineText()) {
            WidgetStyle.applyTextStyle(this.editText, false, true);
        } else {
            WidgetStyle.applyTextStyle(this.editText, false, false);
        }

    }

    /**
     * Sets input type 2 with masked characters; used by setInputMode(11) at once and again in
     * initialize, where it takes the place of the collected inputType.
     */
    private void applyPasswordMode() {
        this.editText.setInputType(2);
        this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * -1 is match parent, set on both the container's params and the box's params.
     */
    public final void setMatchParentHeight(boolean matchParent) {
        this.editParams.height = -1;
        this.editWrapParams.height = -1;
    }

    /**
     * Gravity is set on the container params for placement in the parent, and on the container
     * itself for the box's placement within it.
     */
    public final void setTextGravity(int gravity) {
        this.editParams.gravity = gravity;
        this.setGravity(gravity);
    }

    public final void addTextWatcher(TextWatcher textWatcherObj) {
        this.editText.addTextChangedListener(textWatcherObj);
    }

    public final void setEditorActionListener(TextView.OnEditorActionListener keyActionListener) {
        this.editText.setOnEditorActionListener(keyActionListener);
    }

    /**
     * The end ellipsis shortens text, including a hint, that is too long for the box.
     */
    public final void setHintText(String hintStr) {
        this.editText.setEllipsize(TextUtils.TruncateAt.END);
        this.editText.setHint(hintStr);
    }

    /**
     * The description is set only when KonyMain.mSDKVersion is above 3; otherwise the call is
     * skipped.
     */
    public final void setDescription(String description) {
        if(KonyMain.mSDKVersion > 3) {
            this.editText.setContentDescription(description);
        }
    }

    public final void removeTextWatcher(TextWatcher textWatcherObj) {
        this.editText.removeTextChangedListener(textWatcherObj);
    }

    public final void applyLayoutInsets(int[] marginsArray) {
        LayoutUtils.applyInsets(marginsArray, this, this.editParams);
    }

    public final void setHintColor(int color) {
        this.editText.setHintTextColor(color);
    }

    /**
     * Expects at least four values ordered left, top, right, bottom, or indexing throws;
     * applyStyles then uses this in place of the stock background's padding.
     */
    public final void setPaddingRect(int[] paddingArray) {
        this.paddingRect = new Rect();
        this.paddingRect.left = paddingArray[0];
        this.paddingRect.top = paddingArray[1];
        this.paddingRect.right = paddingArray[2];
        this.paddingRect.bottom = paddingArray[3];
    }

    /**
     * Takes effect only when an adapter is attached later, in initialize or in
     * setAutoCompleteItems; a box that already has an adapter keeps its old threshold.
     */
    public final void setThresholdValue(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Negative values are ignored. The length filter replaces any existing filters, and current
     * text longer than the limit is cut, e.g. limit 3 turns "abcdef" into "abc".
     */
    public final void setMaxLength(int maxLength) {
        if(maxLength >= 0) {
            this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            String txt = this.getCharacters();
            if(maxLength < txt.length()) {
                this.editText.setText(txt.substring(0, maxLength));
            }
        }

    }

    /**
     * Modes 1–4, 9 and 10 OR bits into inputType, 5–8 set the sign and decimal flags used by
     * NumericKeyListener, and 11 switches to password entry at once; other values do nothing.
     * Apart from mode 11, nothing reaches the box until initialize or setMode.
     */
    public final void setInputMode(int mode) {
        switch(mode) {
            case 1:
                this.inputType |= 8192;
                break;
            case 2:
                this.inputType |= 16384;
                break;
            case 3:
                this.inputType |= 4096;
                break;
            case 4:
                this.inputType |= 144;
                break;
            case 5:
                this.allowSign = true;
                break;
            case 6:
                this.allowDecimal = true;
                break;
            case 7:
                this.allowSign = true;
                this.allowDecimal = true;
                break;
            case 8:
                this.allowSign = false;
                this.allowDecimal = false;
                break;
            case 9:
                this.inputType |= 32;
                break;
            case 10:
                this.inputType |= 16;
                break;
            case 11:
                this.keyboardMode = mode;
                this.applyPasswordMode();
        }

    }

    /**
     * Detaches callbacks from all four drawables, drops the references and removes the box's
     * background, so the drawables no longer point back at views.
     */
    public final void cleanup() {
        if(this.defaultBackground != null) {
            this.defaultBackground.setCallback(null);
        }

        this.defaultBackground = null;
        if(this.stateBackground != null) {
            this.stateBackground.setCallback(null);
        }

        this.stateBackground = null;
        if(this.unfocusedBackground != null) {
            this.unfocusedBackground.setCallback(null);
        }

        this.unfocusedBackground = null;
        if(this.focusedBackground != null) {
            this.focusedBackground.setCallback(null);
        }

        this.focusedBackground = null;
        this.editText.setBackgroundDrawable((Drawable)null);
    }

    /**
     * A style with no background falls back to the stock background only when the style is
     * disabled, otherwise it stays null; a null style always uses the stock background. Takes
     * effect on the next applyStyles.
     */
    public final void setUnfocusedStyle(WidgetStyle widgetStyle) {
        this.unfocusedStyle = widgetStyle;
        if(widgetStyle != null) {
            this.unfocusedBackground = widgetStyle.getStyledBackground(true);
            if(this.unfocusedBackground == null && widgetStyle.isDisabled()) {
                this.unfocusedBackground = this.defaultBackground;
            }
        } else {
            this.unfocusedBackground = this.defaultBackground;
        }

    }

    /**
     * Runs once; later calls do nothing, so settings made afterwards must be applied through
     * setMode or refreshStyles.
     */
    public final void initialize() {
        if(!this.initialized) {
            this.setLayoutParams(this.editParams);
            this.addView(editText, this.editWrapParams);
            if(this.keyboardMode == 11) {
                this.applyPasswordMode();
            } else {
                this.editText.setInputType(this.inputType);
            }

            // The low four bits hold the type class; e.g. setMode(1) sets 3, so the box accepts
            // digits plus a sign or decimal point if setInputMode enabled them.
            if((this.inputType & 15) == 3) {
                this.editText.setKeyListener(new NumericKeyListener(this, this.allowSign, this.allowDecimal));
            }

            // Suggestions are wired only if items were supplied before this call; the cast holds
            // because autoComplete means the box was built as AutoCompleteField.
            if(this.autoComplete && this.itemList != null) {
                this.adapter = new ArrayAdapter(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, this.itemList);
                ((AutoCompleteTextView)this.editText).setThreshold(this.threshold);
                ((AutoCompleteTextView)this.editText).setAdapter(this.adapter);
            }

            this.applyStyles();
            this.initialized = true;
        }

    }

    /**
     * Re-resolves both backgrounds from the current styles before rebuilding, since applyStyles
     * reads the backgrounds these setters store.
     */
    public final void refreshStyles() {
        this.setUnfocusedStyle(this.unfocusedStyle);
        this.setFocusedStyle(this.focusedStyle);
        this.applyStyles();
    }

    /**
     * Unlike the unfocused case, a null style leaves no focused background, so applyStyles uses
     * the unfocused background alone.
     */
    public final void setFocusedStyle(WidgetStyle widgetStyle) {
        this.focusedStyle = widgetStyle;
        if(widgetStyle != null) {
            this.focusedBackground = widgetStyle.getStyledBackground(true);
            if(this.focusedBackground == null && widgetStyle.isDisabled()) {
                this.focusedBackground = this.defaultBackground;
            }
        } else {
            this.focusedBackground = null;
        }

    }

    /**
     * Padding comes from the padding rect, or else from the stock background's own padding, and is
     * pushed into any PaddedDrawable backgrounds before they are installed.
     */
    public final void applyStyles() {
        Rect tempPadding = new Rect();
        boolean paddingObtained = false;
        if(this.paddingRect != null) {
            tempPadding = this.paddingRect;
            paddingObtained = true;
        } else {
            paddingObtained = this.defaultBackground.getPadding(tempPadding);
        }

        if(paddingObtained && this.unfocusedBackground != null && this.unfocusedBackground instanceof PaddedDrawable) {
            ((PaddedDrawable)this.unfocusedBackground).applyPadding(tempPadding);
        }

        if(paddingObtained && this.focusedBackground != null && this.focusedBackground instanceof PaddedDrawable) {
            ((PaddedDrawable)this.focusedBackground).applyPadding(tempPadding);
        }

        // When both states fall back to the stock background, a state list would add nothing, so
        // the stock background is used directly.
        if(this.unfocusedBackground == this.defaultBackground && this.focusedBackground == this.defaultBackground) {
            this.focusedBackground = null;
        }

        // The focused entry is added first because a state list uses the first match, so focus
        // wins over enabled; constant size keeps the box's measured size the same in every state.
        if(this.focusedBackground != null) {
            this.stateBackground = new StateListDrawable();
            this.stateBackground.addState(FOCUSED_STATE_SET, this.focusedBackground);
            this.stateBackground.addState(DISABLED_STATE_SET, this.unfocusedBackground);
            this.stateBackground.addState(ENABLED_STATE_SET, this.unfocusedBackground);
            ((DrawableContainer.DrawableContainerState)this.stateBackground.getConstantState()).setConstantSize(true);
            this.editText.setBackgroundDrawable(this.stateBackground);
        } else {
            this.editText.setBackgroundDrawable(this.unfocusedBackground);
            // Setting a background resets padding to the drawable's, so explicit padding is put
            // back only for the stock background; PaddedDrawable backgrounds already received it
            // above.
            if(this.paddingRect != null && this.unfocusedBackground == this.defaultBackground) {
                this.editText.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
            }
        }

        int[][] states = new int[][]{FOCUSED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET};
        // The focused color comes from the focused style, else the unfocused style, else opaque
        // black (-16777216); the disabled and enabled colors use the unfocused style or black.
        int[] colors = new int[]{this.focusedStyle != null?this.focusedStyle.getTextColor():(this.unfocusedStyle != null?this.unfocusedStyle.getTextColor():-16777216), this.unfocusedStyle != null?this.unfocusedStyle.getTextColor():-16777216, this.unfocusedStyle != null?this.unfocusedStyle.getTextColor():-16777216};
        this.textColors = new ColorStateList(states, colors);
        this.editText.setTextColor(this.textColors);
        // Ends by applying the text style for the current focus.
        this.updateBackground();
    }

    public final String getCharacters() {
        return this.editText.getText().toString();
    }

    /**
     * The bit ORed into inputType reaches the box only through initialize; a later setMode
     * replaces inputType and drops it.
     */
    public final void setSingleLine() {
        this.editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        this.inputType |= 1;
        this.editText.setLines(1);
        this.editText.setMaxLines(1);
        this.editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    }

    /**
     * Only records the flag; setMode adds the multi-line input bit when it runs after this call.
     */
    public final void setMultiLine() {
        this.multiLine = true;
        this.editText.setMinLines(4);
        this.editText.setGravity(Gravity.LEFT|Gravity.TOP);
    }

    public final View getEditView() {
        return this.editText;
    }

    /**
     * Empty tables are ignored and the old items stay. Each element must be a String or the cast
     * throws. Items are copied into itemList, then an existing adapter is refilled from the same
     * array; otherwise an adapter over itemList is created and attached, and that cast needs
     * autocomplete mode.
     */
    public final void setAutoCompleteItems(LuaTable table) {
        if(!table.list.isEmpty()) {
            int size = table.list.size();
            String[] tmpArray = new String[size];

            int count;
            for(count = 0; count < size; ++count) {
                tmpArray[count] = (String)table.list.elementAt(count);
            }

            if(size > 0) {
                if(this.itemList == null) {
                    this.itemList = new ArrayList();
                }

                this.itemList.clear();
                this.itemList.addAll(Arrays.asList(tmpArray));
            }

            if(this.adapter != null) {
                this.adapter.clear();
                count = size;

                for(int i = 0; i < count; ++i) {
                    this.adapter.add(tmpArray[i]);
                }
            } else {
                this.adapter = new ArrayAdapter(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, this.itemList);
                ((AutoCompleteTextView)this.editText).setThreshold(this.threshold);
                ((AutoCompleteTextView)this.editText).setAdapter(this.adapter);
            }
        }

    }

    /**
     * Copies the items like setAutoCompleteItems but touches no adapter, so they reach the box
     * only if initialize runs afterwards.
     */
    public final void setItemsData(LuaTable table) {
        if(!table.list.isEmpty()) {
            int size = table.list.size();
            String[] tmpArray = new String[size];

            for(int count = 0; count < size; ++count) {
                tmpArray[count] = (String)table.list.elementAt(count);
            }

            if(size > 0) {
                if(this.itemList == null) {
                    this.itemList = new ArrayList();
                }

                this.itemList.clear();
                this.itemList.addAll(Arrays.asList(tmpArray));
            }
        }

    }

    /**
     * The keyboard request is posted to the box's message queue so it runs after the focus request
     * has been handled.
     */
    public final void setFocus() {
        this.editText.requestFocus();
        SoftInputShower showKeyboardTask = new SoftInputShower(this);
        this.editText.post(showKeyboardTask);
    }

    /**
     * Replaces inputType outright, dropping bits from setInputMode and setSingleLine, and applies
     * it at once; unknown modes keep the previous value. Mode 1 gives the type class 3 that
     * initialize checks for the digit listener.
     */
    public final void setMode(int mode) {
        switch(mode) {
            case 0:
                this.inputType = 129;
                break;
            case 1:
                this.inputType = 3;
                break;
            case 2:
                this.inputType = 1;
        }

        if(this.multiLine) {
            this.inputType |= 131072;
        }

        this.editText.setInputType(this.inputType);
    }

    /**
     * The listener goes to the inner box, because that view, not the container, gains and loses
     * focus.
     */
    @Override
    public final void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.editText.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Text is formatted with the style for the container's current focus; with no such style, or a
     * null result from formatText, the raw text is shown, and the cursor is then moved to the end.
     */
    public final void setText(String text) {
        CharSequence txt = null;
        if(this.hasFocus()) {
            if(this.focusedStyle != null) {
                txt = this.focusedStyle.formatText(text);
            }
        } else if(this.unfocusedStyle != null) {
            txt = this.unfocusedStyle.formatText(text);
        }

        this.editText.setText((CharSequence)(txt != null?txt:text));
        this.editText.setSelection(this.editText.getText().length());
    }

    /**
     * Width 0 with a weight lets a LinearLayout parent share leftover space by weight.
     */
    public final void setWeight(float weight) {
        this.editParams.width = 0;
        this.editParams.weight = weight;
    }

    public final void setMatchParentWidth(boolean matchParent) {
        this.editParams.width = -1;
        this.editWrapParams.width = -1;
    }

    /**
     * Disabling clears focusability, and enabling restores touch focus too; while disabled, the
     * state lists give the unfocused background and text color.
     */
    public final void setEnabledState(boolean enabledState) {
        this.editText.setEnabled(enabledState);
        this.editText.setFocusable(enabledState);
        if(enabledState) {
            this.editText.setFocusableInTouchMode(enabledState);
        }

    }
}
