/*
 * Adapter base that holds one ItemSelectListener for subclasses; each setListener call replaces
 * it.
 */
package com.solvavo.api.ui;

import android.widget.BaseAdapter;

abstract class IndexedAdapter extends BaseAdapter {
	protected ItemSelectListener listener;
	
	public final void setListener(ItemSelectListener newListener) {
		this.listener = newListener;
	}
}
