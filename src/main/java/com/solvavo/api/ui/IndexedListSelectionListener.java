/*
 * Relays adapter index changes to the owning list view, storing the selected position before
 * notifying its row handler when one is set.
 */
package com.solvavo.api.ui;

final class IndexedListSelectionListener implements ItemSelectListener {

	private IndexedListView owner;
	
	IndexedListSelectionListener(IndexedListView indexedListView) {
		owner = indexedListView;
	}
	
	@Override
	public final void onIndexChanged(int index) {
		owner.selectedPosition = index;
		if (null != owner.eventHandler) {
			owner.eventHandler.onItemSelected(owner.selectedPosition, true);
		}
	}
}
