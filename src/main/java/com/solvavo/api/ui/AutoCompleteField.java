/*
 * An autocomplete text box owned by a FormTextField: every drawable state change asks the owner to
 * restyle it, and typeface requests fake bold or italic on the paint when the chosen font lacks
 * that style.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AutoCompleteTextView;

final class AutoCompleteField extends AutoCompleteTextView {
    private FormTextField owner;

    public AutoCompleteField(FormTextField form, Context context) {
        super(context);
        this.owner = form;
    }

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        this.owner.updateBackground();
    }

    @Override
    public final void setTypeface(Typeface tf, int style) {
        if(style > 0) {
            this.setTypeface(tf);
            int typefaceStyle = tf != null?tf.getStyle():0;
            // Keeps only the style bits the font lacks, with bit 1 bold and bit 2 italic; e.g.
            // style 3 with a bold font gives need 2, so only the skew is faked.
            int need = style & ~typefaceStyle;
            this.getPaint().setFakeBoldText((need & 1) != 0);
            this.getPaint().setTextSkewX((float)((need & 2) != 0?-0.25D:0.0D));
        } else {
            this.getPaint().setFakeBoldText(false);
            this.getPaint().setTextSkewX(0.0F);
            this.setTypeface(tf);
        }

    }
}
