package com.solvavo.api.ui;

/**
 * Told when the user has settled on another page of a paged list.
 */
public interface PageSettleListener {
	/**
	 * page is the page now settled on, not the one left.
	 */
	void onPageSettled(int page);
}
