package app.animation;

import android.view.View;

/**
 * Supplies the sticky section header view of a PullRefreshListView position.
 */
interface ListViewHeaderProvider {
	/**
	 * Takes the list position as PullRefreshListView counts it.
	 */
	View getHeaderView(int position);
}
