/*
 * Horizontal row holding one focusable, vertically centred TextView; SectionHeader styles that
 * TextView directly.
 */
package app.animation;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TextRow extends LinearLayout{
    TextView textView;
    public TextRow(SegmentContainer container, Context context){
        super(context);
        textView = new TextView(context);
        textView.setFocusable(true);
        addView(textView);
        setGravity(Gravity.CENTER_VERTICAL);
    }
    
}
