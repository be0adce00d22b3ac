/*
 * Draws a small rounded badge with a text label near the top-right corner of an anchor view onto a
 * supplied canvas. The constructor sets white bold text on a red fill with a white border, and
 * applyStyle can later override those paints and add a background drawable. setText must be called
 * before draw, because draw measures the text. The paints are shared state across calls, and draw
 * resets the text alignment on each call.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;

public final class BadgeRenderer {
	private android.view.View anchorView;
	private String text;
	private WidgetStyle style = null;
	private int paddingH = WidgetStyle.dpToPx(5);
	private int inset = WidgetStyle.dpToPx(2);
	private int cornerRadius = WidgetStyle.dpToPx(6);
	private Drawable icon;
	private Paint textPaint;
	private Paint fillPaint;
	private Paint strokePaint;
	private int textAscent;
	private int textDescent;
	/**
	 * Read once when the class loads; its display density scales the text size here and in
	 * applyStyle.
	 */
	private static final Context context = KonyMain.getActContext();
	
	public BadgeRenderer(android.view.View anchor) {
		anchorView = anchor;
		
		textPaint = new Paint();
		textPaint.setAntiAlias (true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// For example, a density of 2 gives 24 px text.
		textPaint.setTextSize(12 *
                context.getResources().getDisplayMetrics().density);
		textPaint.setColor(android.graphics.Color.WHITE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setColor(android.graphics.Color.RED);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(android.graphics.Color.WHITE);
		strokePaint.setStrokeWidth(2);
	}
	
	public final void draw (final Canvas canvas) {
	    textAscent = (int) textPaint.ascent();
	    textDescent = (int) textPaint.descent();
	    float sx = textPaint.measureText(text);
	    int len = text.length();

	    // Reset on every draw because the overflow branch below switches to LEFT.
	    textPaint.setTextAlign(Paint.Align.CENTER);
		
	    final int right = anchorView.getRight() - inset;
	    final int top = anchorView.getTop() + inset;
	    
	    Rect bounds = new Rect();
	    // single-character text is measured as two characters so the badge keeps a minimum width
	    String str = (text.length() <= 1) ? "ab" : text;
	    textPaint.getTextBounds(str, 0, str.length(), bounds);
	    
	    // The badge is right-aligned at the inset edge, with its width set by the text width plus
	    // paddingH.
	    int badgeLeft = right - (bounds.width() + paddingH);
	    int badgeRight = right;
	    int badgeTop = top;
	    
	    bounds = new Rect();
	    textPaint.getTextBounds(text, 0, text.length(), bounds);
	    int badgeBottom = top + bounds.height () + paddingH;
	    
	    int labelX = (badgeLeft + badgeRight) / 2;
	    // Ascent is negative, so this centres the text vertically; with top 0, bottom 20, ascent
	    // -10 and descent 3, labelY is 10 + 3.5, truncated to 13.
	    int labelY = (int) ((badgeTop + badgeBottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2.0F);
	    // If the badge would start past the left edge, it is pinned to the inset and the text is
	    // left-aligned, while its right edge stays unchanged.
	    if (badgeLeft < 0) {
	    	badgeLeft = inset;
	    	labelX = inset + paddingH;
	    	textPaint.setTextAlign(Paint.Align.LEFT);
	    }

	    // A background drawable replaces both the fill and the border.
	    if (icon != null) {
	      icon.setBounds(new Rect(badgeLeft, badgeTop, badgeRight, badgeBottom));
	      icon.draw(canvas);
	    } else {
	      RectF rectF = new RectF();
	      rectF.set(badgeLeft, badgeTop, badgeRight, badgeBottom);
	      canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
	      canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, strokePaint);
	    }

	    canvas.drawText(text, labelX, labelY, textPaint);
	}
	
	public final void applyStyle (final WidgetStyle s) {
		style = s;
		if (style != null) {
			String iurl = style.getBackgroundImage ();
			// Without an image, any icon set by an earlier style is kept.
			if (iurl != null) {
				icon = WidgetStyle.loadDrawable(iurl);
			}
			textPaint.setTextSize(style.getTextSize() * context.getResources().getDisplayMetrics().density);
			textPaint.setColor(style.getTextColor ());
			fillPaint.setColor(style.getBackgroundColor ());
			strokePaint.setColor(style.getBorderColor());
			// Unlike the text size, the border width is not scaled by density.
			strokePaint.setStrokeWidth (style.getBorderWidth());
		}
	}
	
	public final void setText(final String t) {
		text = t;
	}
}
