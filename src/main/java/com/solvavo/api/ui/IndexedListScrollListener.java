/*
 * On every scroll, shifts the first visible position back by listView.sectionMode and passes it to
 * updateHeader; e.g. position 5 with sectionMode 1 yields 4.
 */
package com.solvavo.api.ui;

import android.widget.AbsListView;

final class IndexedListScrollListener
	implements AbsListView.OnScrollListener {
	private IndexedListView listView;

	IndexedListScrollListener(IndexedListView view) {
		listView = view;
	}
	
	public final void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listView.updateHeader(firstVisibleItem - listView.sectionMode);
	}

	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
