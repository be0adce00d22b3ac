/*
 * Mutable holder for a row's title, hint, skin, view and visibility; title, hint and skin start
 * null.
 */
package app.animation;

import android.view.View;

import com.solvavo.api.ui.WidgetStyle;

final class RowAppearance
{
	public String title;
	public String hint;
	public WidgetStyle skin;
	public View view;
	public boolean visible;

	public RowAppearance()
	{
		this.title = null;
		this.hint = null;
		this.skin = null;
	}
}
