/*
 * Attached to each page container; on its focus change, redraws the background of the gallery's
 * selected page rather than of the view itself, skipping ids at or past the item count.
 */
package com.solvavo.api.ui;

import android.view.View;

final class TabGalleryFocusListener 
	implements View.OnFocusChangeListener {
	private TabPager pager;
	
	TabGalleryFocusListener(TabPager tabPager) {
		pager = tabPager;
	}
	
	public final void onFocusChange(View view, boolean b) {
		if (view != null && pager.items != null) {
			int i = (int)pager.gallery.getSelectedItemId();
			if (pager.items.size() > i) {
				TabPagerItem tabitem2 = (TabPagerItem)pager.items.elementAt(i);
				pager.updateItemBackground(tabitem2, b, i);
			}
		}
	}
}
