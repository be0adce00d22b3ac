/*
 * A full-width, content-height LinearLayout (horizontal by default) that holds a list of cells,
 * one current text cell and the segmented-list style given at construction.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

final class CellContainer extends LinearLayout {
	
	ArrayList cells = new ArrayList();
	final SegmentedListLayout style;
	TextCell cell;
	private LinearLayout.LayoutParams rowParams;
	
	public CellContainer(SegmentedListLayout style, Context ctx)
	{
		super(ctx);	
		this.rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.style = style;
		setLayoutParams(this.rowParams);
		
	}

}
