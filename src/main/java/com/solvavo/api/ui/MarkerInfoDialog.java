/*
 * Builds a cancelable callout dialog: a text view on the left and, on the right, a vertical column
 * with a cancel icon above a next icon, all on a rounded light-grey panel. Both icons share one
 * DialogClickListener, which tells them apart by comparing the clicked view. textView and
 * nextButton are public so callers can set the text and hide the next icon before show().
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class MarkerInfoDialog extends Dialog {
	final MapHolder owner;
	private TextView subtitleView;
	public TextView textView;
	private RelativeLayout container;
	public ImageView nextButton;
	private ImageView cancelButton;
	private View.OnClickListener clickListener;
	
	public MarkerInfoDialog(MapHolder owner,Context context) {
		super(context);
		this.owner=owner;
		subtitleView = new TextView(owner.context);
		textView = new TextView(owner.context);
		container = new RelativeLayout(owner.context);
		nextButton = new ImageView(owner.context);
		cancelButton = new ImageView(owner.context);
		clickListener = new DialogClickListener(this);
		// Touching outside or pressing back also dismisses the dialog, not only the cancel icon.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		subtitleView.setTextSize(10);
		subtitleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		subtitleView.setTextColor(-16777217);
		textView.setTextSize(14);
		textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		textView.setTextColor(-16777217);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Icons are loaded by file name through WidgetStyle.loadDrawable. Each gets 4 dp of
		// padding converted to pixels, so the touch area grows with screen density.
		nextButton.setImageDrawable(
				WidgetStyle.loadDrawable("ic_map_righticon.png"));
		cancelButton.setImageDrawable(
				WidgetStyle.loadDrawable("ic_map_cancelicon.png"));
		int padding = WidgetStyle.dpToPx(4);
		cancelButton.setPadding(padding, padding, padding, padding);
		padding = WidgetStyle.dpToPx(4);
		nextButton.setPadding(padding, padding, padding, padding);
		nextButton.setClickable(true);
		cancelButton.setClickable(true);
		nextButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		padding = WidgetStyle.dpToPx(4);
		container.setPadding(padding, padding, padding, padding);
		PaintDrawable background = new PaintDrawable(Color.LTGRAY);
		// The corner radius is given in pixels, not dp.
		background.setCornerRadius(4);
		container.setBackgroundDrawable(background);
		LinearLayout rightSide = new LinearLayout(context);
		rightSide.setOrientation(LinearLayout.VERTICAL);
		rightSide.addView(cancelButton);
		rightSide.addView(nextButton);
		RelativeLayout.LayoutParams rightSideParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightSideParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The id lets the LEFT_OF rule below refer to this column; RelativeLayout resolves that
		// rule by id, so without it the text placement would not work.
		rightSide.setId(1);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Anchored to the left edge and to the left of the icon column, long text wraps beside the
		// icons instead of running under them.
		textViewParams.addRule(RelativeLayout.LEFT_OF, rightSide.getId());
		textView.setLayoutParams(textViewParams);
		rightSide.setLayoutParams(rightSideParams);
		container.addView(textView);
		container.addView(rightSide);
		setContentView(container);
	}
}
