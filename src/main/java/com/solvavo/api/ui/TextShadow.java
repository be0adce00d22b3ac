/*
 * Holds a text shadow's offset, colour and blur, and applies them to a TextView.
 */
package com.solvavo.api.ui;

import android.widget.TextView;

public final class TextShadow
{
	private int color = 0;

	private float shadowRadius = 0;

	private int shadowDx = 0;

	private int shadowDy = 0;
	
	public TextShadow(WidgetStyle style, int dx, int dy, int color, int radius)
	{
		this.shadowDx = dx;
		this.shadowDy = dy;
		this.color = color;
		// A zero radius becomes 0.001 because a shadow layer with radius 0 is removed rather than
		// drawn.
		this.shadowRadius = radius == 0 ? 0.001f : radius;
	}
	
	public final void applyShadow(TextView tv)
	{
		// With no offset the shadow is skipped, whatever its colour.
		if(this.shadowDx != 0 || this.shadowDy != 0)
		{
			tv.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.color);
		}
	}
}
