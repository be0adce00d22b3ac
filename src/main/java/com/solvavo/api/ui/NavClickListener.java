/*
 * Same routing for TabPager's Prev and Next buttons: prevButton sends onNavigate(true), any other
 * clicked view false, skipped when pageListener is null.
 */
package com.solvavo.api.ui;

import android.view.View;

final class NavClickListener implements View.OnClickListener {

	private TabPager pager;

	NavClickListener(TabPager tabPager) {
		pager = tabPager;
	}

	@Override
	public final void onClick(View v) {
		if (pager.pageListener != null) {
			if (v == pager.prevButton) {
				pager.pageListener.onNavigate(true);
			} else {
				pager.pageListener.onNavigate(false);
			}
		}
	}
}
