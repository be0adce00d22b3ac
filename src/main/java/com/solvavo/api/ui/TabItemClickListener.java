/*
 * Forwards taps on gallery pages to the pager's IndexSelectedCallback as onItemSelected(i, true).
 * A page whose WidgetSlot exists but is not dirty swallows the tap, pages without a slot pass
 * through, and nothing is sent when no callback is set.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

final class TabItemClickListener
	implements AdapterView.OnItemClickListener {
	private TabPager pager;
	
	TabItemClickListener(TabPager tabPager) {
		pager = tabPager;
	}
	
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		if (pager.items != null && i >= 0 && i <= pager.items.size()) {
			if (pager.items.size() > i) {
				TabPagerItem tabitem2 = (TabPagerItem)pager.items.elementAt(i);
				if (tabitem2.info != null && !tabitem2.info.dirty) {
					return;
				}
			}
			if (pager.itemClickListener != null) {
				((LinearLayout)view).getChildAt(0);
				pager.itemClickListener.onItemSelected(i, true);
			}
		}
	}
}
