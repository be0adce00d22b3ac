/*
 * Keeps TabPager in step with the gallery's selection: updates the indicator images, records the
 * new index, reports a pending swipe direction once, and asks the gallery for a relayout.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class TabItemSelectedListener
	implements AdapterView.OnItemSelectedListener {
	private TabPager pager;
	
	TabItemSelectedListener(TabPager tabPager) {
		pager = tabPager;
	}
	
	public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
		int j = i;
		// Must run before lastIndex changes, since selectTab uses the old lastIndex to reset the
		// previous indicator.
		pager.selectTab(j);
		pager.lastIndex = i;
		pager.selectedIndex = j;
		if (pager.pageListener != null) {
			// paging past either end is switched off
			if (false 
					&& j == pager.items.size()) {
				pager.pageListener.onNavigate(false);
			} else if (false && j == 0) {
				pager.pageListener.onNavigate(true);
			}
		}
		// Only LEFT or RIGHT pass the > 0 test; resetting to UNDETERMINED keeps a later selection
		// from reporting the same swipe again.
		if (pager.pageSelectListener != null && pager.scrollDirection > 0) {
			pager.pageSelectListener.onDirectionChanged(pager.scrollDirection);
			pager.scrollDirection = TabPager.SCROLL_UNDETERMINED;
		}
		pager.gallery.requestLayout();
	}

	public final void onNothingSelected(AdapterView adapterview) {
		
	}
}
