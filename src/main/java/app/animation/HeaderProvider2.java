package app.animation;

import android.view.View;

/**
 * Supplies the sticky section header view of a PullRefreshListView position.
 */
interface HeaderProvider2 {
	View getHeaderView(int position);
}
