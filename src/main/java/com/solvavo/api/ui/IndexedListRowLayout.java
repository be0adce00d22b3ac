/*
 * List row meant to pair a section header with a content view; it fills its parent's width and
 * wraps its height, and the constructor leaves both child fields null.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

final class IndexedListRowLayout extends LinearLayout {
	SectionHeaderView title;
	View content;
	private LinearLayout.LayoutParams layoutParams;
	
	public IndexedListRowLayout(IndexedListView listView, Context context) {
		super(context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
	}
}
