/*
 * Moves the gallery one page toward a tapped indicator, whose tag holds its position: tag 3 with
 * page 1 shown selects page 2, animated forward but not backward; a tap on the current page's
 * indicator does nothing.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.Gallery;

final class TabPagerIndicatorClickListener 
	implements View.OnClickListener {
	private TabPager pager;

	TabPagerIndicatorClickListener(TabPager tabPager) {
		pager = tabPager;
	}

	public final void onClick(View view) {
		int i = ((Integer)view.getTag()).intValue();
		int j = (int)pager.gallery.getSelectedItemId();
		if (i != j) {				
			if (i > j) {
				Gallery gallery1 = pager.gallery;
				int k = j + 1;
				gallery1.setSelection(k, true);						
			} else {
				Gallery gallery2 = pager.gallery;
				int l = j - 1;
				gallery2.setSelection(l, false);
			}
			pager.gallery.requestLayout();				
		}
	}
}
