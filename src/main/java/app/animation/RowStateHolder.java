package app.animation;

import android.view.View;

import com.solvavo.api.ui.WidgetStyle;

/**
 * Per-row state of a segment row: its skin, whether it is enabled and takes clicks, the view
 * that shows its selection mark and the check icon, and the row last made active.
 */
final class RowStateHolder {
	WidgetStyle skin;
	/**
	 * Rows start enabled and clickable.
	 */
	boolean enabled = true;
	boolean clickable = true;
	View selectionView;
	View checkIcon;
	Object activeRow;

	/**
	 * Drops the views and the skin so a released row keeps nothing alive.
	 */
	final void cleanup() {
		// Only references are dropped. enabled and clickable keep their values.
		this.selectionView = null;
		this.checkIcon = null;
		this.skin = null;
		this.activeRow = null;
	}
}
