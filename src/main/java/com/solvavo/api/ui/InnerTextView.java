/*
 * Autocomplete field placed inside TextInputView that shares the owner's state: scaling rewrites
 * the owner's paddingRect from basePaddingRect and calls applyStyles, and each drawable state
 * change calls updateBackground. Default sizes come from configuration keys, with the height key
 * chosen by the owner's multiLine flag.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AutoCompleteTextView;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;

final class InnerTextView extends AutoCompleteTextView implements ScalableView, BrowserSizeProvider {

	private TextInputView owner;
	private int scalePercent;
	private boolean scalable = false;
	
	public InnerTextView(TextInputView owner, Context ctx) {
		super(ctx);
		this.owner=owner;
	}
	
	@Override
	public final void setScalable(boolean flag) {
		scalable=flag;
	}

	/**
	 * Scales the padding from the base padding, if any, and reapplies the styles
	 */
	@Override
	public final void setScalePercent(int scalePercent) {
		this.scalePercent=scalePercent;
		if(owner.basePaddingRect!=null){
			int prevLeft = owner.basePaddingRect.left;
			int prevTop = owner.basePaddingRect.top;
			int prevRight = owner.basePaddingRect.right;
			int prevBottom = owner.basePaddingRect.bottom;
			
			// Integer division truncates: a base padding of 10 gives 15 at 150 percent and 3 at 33
			// percent.
			owner.paddingRect.left = prevLeft*scalePercent/100;
			owner.paddingRect.top = prevTop*scalePercent/100;
			owner.paddingRect.right = prevRight*scalePercent/100;
			owner.paddingRect.bottom = prevBottom*scalePercent/100;
		}
		owner.applyStyles();
	}
	
	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		owner.updateBackground();
	}
	
	@Override
	public final void reapplyScale() {
		setScalePercent( scalePercent );
	}
	
	/**
	 * Returns the flag given to setScalable; TextInputView.setupAutoComplete uses it to restyle
	 * even inside a FlexContainer.
	 */
	@Override
	public final boolean isFocusRequested()
	{
		return scalable;
	}
	
	@Override
	public final long getDefaultWidth() {
		return ConfigReader.readLong("TextAreaWidth");
	}
	
	@Override
	public final long getDefaultHeight() {
		return owner.multiLine?  ConfigReader.readLong("TextAreaHeight"):ConfigReader.readLong("TextBoxHeight");
	}
	
	@Override
	public final void setTypeface(Typeface tf, int style)	{
		if (style > 0) {
			setTypeface(tf);

			int typefaceStyle = tf != null ? tf.getStyle() : 0;
			// Only styles the typeface lacks are faked: BOLD_ITALIC on a bold typeface leaves need
			// as ITALIC, so the text is skewed by -0.25 without fake bold.
			int need = style & ~typefaceStyle;
			getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
			getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
		} 
		else {
			getPaint().setFakeBoldText(false);
			getPaint().setTextSkewX(0);
			setTypeface(tf);
		}
	}
}
