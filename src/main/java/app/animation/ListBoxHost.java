package app.animation;

import android.view.View;

/**
 * The list view of a list box as its row listeners see it: the position of the row being bound,
 * and the row widgets' views as they are bound and shown.
 */
interface ListBoxHost {
	/**
	 * The position of the row being bound when a listener asks.
	 */
	int getPosition();

	void onWidgetBound(View view);

	void onWidgetShown(View view);
}
