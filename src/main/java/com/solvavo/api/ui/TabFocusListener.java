/*
 * When the gallery gains or loses focus, redraws the background of the page at its selected id,
 * which is the position because TabAdapter ids are positions; ids past the end are skipped.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.Gallery;

final class TabFocusListener
	implements View.OnFocusChangeListener {
	private TabPager pager;
	
	TabFocusListener(TabPager tabPager) {
		pager = tabPager;
	}

	public final void onFocusChange(View view, boolean b) {
		if (view != null) {
			int i = (int)((Gallery)view).getSelectedItemId();
			if (pager.items.size() > i) {
				TabPagerItem item = (TabPagerItem)pager.items.elementAt(i);
				pager.updateItemBackground(item, b, i);				
			}
		}
	}
}
