/*
 * Serves TabPager's items to its gallery: both getItem and getView return the page container from
 * createView, which is built once and then reused, so convertView is ignored and each page keeps
 * one View. Ids equal positions.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class TabAdapter
	extends BaseAdapter {
	private TabPager pager;

	public TabAdapter(TabPager tabPager) {
		super();
		pager = tabPager;
	}

	public final int getCount() {
		return pager.items.size();
	}

	public final Object getItem(int i) {
		return ((TabPagerItem)pager.items.elementAt(i)).createView(i);
	}

	public final long getItemId(int i) {
		return (long)i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		return ((TabPagerItem)pager.items.elementAt(i)).createView(i);
	}
}
