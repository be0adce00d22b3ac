/*
 * Keeps the grid in step with its adapter: the row count is refreshed on every change, but views
 * are rebuilt only once layout is ready.
 */
package com.solvavo.api.ui;

import android.database.DataSetObserver;

final class GridAdapterObserver extends DataSetObserver {
	private GridViewBase owner;

	GridAdapterObserver(GridViewBase gridViewBase) {
		this.owner = gridViewBase;
	}

	@Override
	public final void onChanged() {
		// update row count
    owner.rowCount = owner.adapter.getCount();

		if (owner.layoutReady) {
			owner.resetFixedViews();
      owner.refreshRows();
			owner.removeAllViews();
			owner.layoutChildren();
		}
	}
}
