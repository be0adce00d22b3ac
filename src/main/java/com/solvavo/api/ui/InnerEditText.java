/*
 * An EditText that serves as the text field of a TextInputView and sends its own events back to
 * that owner. Scaling rewrites the owner's padding from its base padding and reapplies styles.
 * Attaching installs the input type and key listener, and detaching clears the listener.
 * Drawable-state and selection changes are reported to the owner. In multi-line mode a vertical
 * drag either scrolls the text or is released to the parent. Default sizes come from configuration
 * keys chosen by the owner's multiLine flag.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.EditText;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;

public final class InnerEditText extends EditText implements ScalableView, BrowserSizeProvider {
    private boolean focusRequested;
    final TextInputView owner;
    /**
     * Last percent passed to setScalePercent, kept so reapplyScale can recompute the padding; it
     * stays 0 until first set, so an early reapplyScale zeroes the padding whenever a base padding
     * exists.
     */
    private int scalePercent;

    public InnerEditText(TextInputView textInputView, Context context) {
        super(context);
        this.focusRequested = false;
        this.owner = textInputView;
    }

    @Override
    public final void setScalable(boolean requested) {
        this.focusRequested = requested;
    }

    // Scales the owner's base padding by the given percentage and reapplies its styles.
    @Override
    public final void setScalePercent(int percent) {
        this.scalePercent = percent;
        if (this.owner.basePaddingRect != null) {
            Rect rect = this.owner.basePaddingRect;
            int left = rect.left;
            int top = rect.top;
            int right = rect.right;
            int bottom = rect.bottom;
            // Integer division truncates: a base left of 15 at 150 percent gives 2250 / 100 = 22.
            this.owner.paddingRect.left = (left * percent) / 100;
            this.owner.paddingRect.top = (top * percent) / 100;
            this.owner.paddingRect.right = (right * percent) / 100;
            this.owner.paddingRect.bottom = (bottom * percent) / 100;
        }
        // Runs even when there is no base padding, in which case paddingRect keeps its current
        // values.
        this.owner.applyStyles();
    }

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after the superclass has updated its drawables, so the owner sees the new state.
        this.owner.updateBackground();
    }

    @Override
    public final void reapplyScale() {
        setScalePercent(this.scalePercent);
    }

    @Override
    public final boolean isFocusRequested() {
        return this.focusRequested;
    }

    @Override
    public final long getDefaultWidth() {
        return ConfigReader.getLong("TextAreaWidth");
    }

    @Override
    public final long getDefaultHeight() {
        if (this.owner.multiLine) {
            return ConfigReader.getLong("TextAreaHeight");
        }
        return ConfigReader.getLong("TextBoxHeight");
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplied on each attach because detaching clears the key listener on the owner's edit
        // text.
        this.owner.applyInputType();
        this.owner.applyKeyListener();
    }

    @Override
    protected final void onDetachedFromWindow() {
        this.owner.editText.setKeyListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected final void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Selection changes arrive already from the EditText constructor, before owner is set, and
        // before a listener is set; both updates are skipped until then.
        if (this.owner != null && this.owner.listener != null) {
            this.owner.listener.updateState(SelectionKeys.SELECTION_START, selStart);
            this.owner.listener.updateState(SelectionKeys.SELECTION_END, selEnd);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean shouldIntercept = true;
        boolean handled = false;
        // A disabled field reports the event as unhandled and never calls the superclass handler.
        if (isEnabled()) {
            boolean onTouchEvent = super.onTouchEvent(motionEvent);
            if (this.owner.multiLine) {
                // Action 0 is ACTION_DOWN; the owner's lineSpacing and lineSpacingExtra fields hold the
                // last touch x and y here.
                if (motionEvent.getAction() == 0) {
                    this.owner.lineSpacing = motionEvent.getX();
                    this.owner.lineSpacingExtra = motionEvent.getY();
                } else if (motionEvent.getAction() == 2 && getParent() != null) {
                    // Action 2 is ACTION_MOVE; x and y are the movement since the last down or
                    // move, truncated to whole pixels.
                    int y = (int) (motionEvent.getY() - this.owner.lineSpacingExtra);
                    int x = (int) (motionEvent.getX() - this.owner.lineSpacing);
                    this.owner.lineSpacing = motionEvent.getX();
                    this.owner.lineSpacingExtra = motionEvent.getY();
                    // A vertical drag past the top or bottom edge of the text is left to the parent.
                    if (Math.abs(y) > Math.abs(x)) {
                        // The bottom is reached when the scroll offset plus the visible text
                        // height equals the scroll range. Example: a move from y 100 to 80 gives y
                        // = -20, an upward drag; at the bottom the parent may intercept, otherwise
                        // the text keeps the gesture.
                        if ((y < 0 && getScrollY() + getMeasuredHeight()
                                - getCompoundPaddingTop() - getCompoundPaddingBottom() == computeVerticalScrollRange())
                                || (y > 0 && getScrollY() == 0)) {
                            shouldIntercept = false;
                        }
                        if (shouldIntercept) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    // A mostly horizontal move always stays with this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
            // Action 1 is ACTION_UP; the keyboard task is posted so it runs after this event
            // finishes.
            if (motionEvent.getAction() == 1 && isFocused()) {
                post(new ShowKeyboardOnTouchTask(this));
            }
            handled = onTouchEvent;
        }
        return handled;
    }

    @Override
    public final void setTypeface(Typeface typeface, int style) {
        boolean skew = false;
        if (style > 0) {
            setTypeface(typeface);
            // Only style bits the typeface lacks are faked: a normal typeface with style 3 (bold
            // and italic) fakes both, while a bold typeface with style 3 gives 2 and only skews
            // for italic.
            int fakeStyle = ((typeface != null ? typeface.getStyle() : 0) ^ -1) & style;
            getPaint().setFakeBoldText((fakeStyle & 1) != 0);
            TextPaint paint = getPaint();
            if ((fakeStyle & 2) != 0) {
                skew = true;
            }
            paint.setTextSkewX(skew ? -0.25f : 0.0f);
            return;
        }
        // A style of 0 or below clears any earlier fake bold and skew.
        getPaint().setFakeBoldText(false);
        getPaint().setTextSkewX(0.0f);
        setTypeface(typeface);
    }
}
