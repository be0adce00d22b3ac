package com.solvavo.api.ui;

/**
 * List view of a segment that keeps a selected position (PullRefreshListView, SegmentWidget).
 */
public interface HasSelectedIndex {
	int getSelectedIndex();
}
