package app.animation;

import android.view.View;

/**
 * Supplies the section header drawn over a PullToRefreshRecyclerView: the header position of an
 * item and the header view to show for it.
 */
interface HeaderProvider {
	/**
	 * The header position for the item at this position.
	 */
	int getHeaderPosition(int position);

	View getHeaderView(int position);
}
