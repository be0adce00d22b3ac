/*
 * Holds ToggleItem tabs in a vertical LinearLayout and tracks which are checked, in single or
 * multiple selection mode. Each item's checked flag is the source of truth; getSelectedIndices
 * rebuilds selectedIndices from those flags, and getContainer reports the result to the StateSink.
 * Once a height is set or markRecreatePending runs, getContainer wraps this view in a horizontally
 * scrolling host, created once and then reused. applyLayoutParams and setHeight size that host,
 * and setHeight posts a TabContainerLayoutRequester so layout is redone afterwards.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class TabContainer extends LinearLayout implements TabWidget, BrowserSizeProvider
{
	public static int GRAVITY_START_CENTER_VERTICAL = 19;
	public static int GRAVITY_END_CENTER_VERTICAL = 21;
	public static int GRAVITY_CENTER = 17;
	Context context = null;
	private LayoutParams containerParams;
	private ScrollHostView scrollContainer;
	private int[] selectedIndices = null;
	boolean singleSelect = false;
	StateSink stateListener = null;
	/**
	 * Each element's checked flag defines selection; selectedIndices only caches the last computed
	 * result.
	 */
	ArrayList<ToggleItem> tabs = new ArrayList<ToggleItem>();
	private LinearLayout.LayoutParams layoutParams = null;
	private int[] paddings = { 0, 0, 0, 0 };
	private int[] margins = { 0, 0, 0, 0 };
	private boolean attached = false;

	@Override
	public final void setTabsVisible(boolean selectable) {
	}
	
	/**
	 * -1 means no fixed height; any value of 0 or more makes getContainer return the scroll host.
	 */
	private int tabHeight = -1;
	private boolean heightLocked = false;
	
	public final void setSingleSelect(boolean single) {
		singleSelect = single;
	}
	
    @Override
    public final void setVisibilityValue(int visibility) {
      super.setVisibility(visibility);
    }
    
    @Override
    public final void setTabStyles(WidgetStyle checkedSkin, WidgetStyle uncheckedSkin, WidgetStyle pressedSkin) {
    	ToggleItem item;
    	for (int i = 0; i < tabs.size(); i ++) {
    		item = (ToggleItem)tabs.get(i);
    		item.setCheckedSkin(checkedSkin);
    		item.setPressedSkin(pressedSkin);
    		item.setUncheckedSkin(uncheckedSkin);
    	}
    }

    @Override
    public final void setStateListener(StateSink listener) {
    	stateListener = listener;
    }
    
    @Override
    public final void removeTabById(String key) {
    	ToggleItem item;
    	for(int i = 0; i < tabs.size(); i ++)
    	{
    	     item = (ToggleItem)tabs.get(i);
    	     if(item.name.equals(key)) {
    	    	 tabs.remove(item);
    	    	 removeView(item.getView());
    	    	 item.cleanup();
    	    	 i --;
    	     }
    	}
    }

	@Override
	public final void setTabMargins(int[] margins) {
		for (int i = 0; i < 4; i ++) {
			this.margins[i] += margins[i];
		}
		LayoutUtils.applyMargins(margins, this, layoutParams);
	}

	@Override
	public final void setPaddingValues(int[] paddings) {
		for (int i = 0; i < 4; i ++) {
			this.paddings[i] += paddings[i];
		}
		setPadding(this.paddings[0], this.paddings[1], this.paddings[2], this.paddings[3]);
	}
	
	@Override
	public final void cleanup() {
		if (tabs != null) {
			ToggleItem item;
			int size = tabs.size();
			for (int i = 0; i < size; i ++) {
				item = (ToggleItem) tabs.get(i);
				item.cleanup();
			}
		}
	}

	@Override
	public final void setSelectedTab(int[] indices) {
		if (singleSelect) {
			selectedIndices = new int[]{indices[0]};
		} else {
			selectedIndices = indices;
		}
		int size = tabs.size();
		ToggleItem item;
		for (int i = 0; i < selectedIndices.length; i ++) {
			int index = selectedIndices[i];
			if (index < size)
			{
				item = (ToggleItem)tabs.get(index);
				item.setChecked(true);
			}
		}
		int selectionIndex = 0;
		for (int j = 0; j < size; j ++) {
			if ((selectionIndex < selectedIndices.length) && (j == selectedIndices[selectionIndex])) {
				item = (ToggleItem)tabs.get(j);
				if (!item.checked)
				{
					item.setChecked(true);
				}
				selectionIndex += 1;
			} else {
				item = (ToggleItem)tabs.get(j);
				if (item.checked)
				{
					item.setChecked(false);
				}
			}
		}
	}

	@Override
	public final View getContainer() {
		if (stateListener != null) {
			stateListener.updateState(TabState.SELECTED_INDICES, getSelectedIndices());
		}
		if (heightLocked || tabHeight >= 0) {
			if (scrollContainer == null) {
		        scrollContainer = new ScrollHostView(KonyMain.getActContext());
		        scrollContainer.setScrollContainer(true);
		        scrollContainer.setScrollMode(ScrollContainer.SCROLL_HORIZONTAL);
				ContainerLayout cl = new ContainerLayout(context);
				cl.addView(this);
		        scrollContainer.addView(cl);
			}
			return scrollContainer;
		} else {
			return this;
		}
	}
	
	@Override
	public final void setTabName(String label, int index) {
		// Expects the tab view to contain a TextView with the id android.R.id.title.
		TextView tv = (TextView) (((ToggleItem)tabs.get(index)).getView().findViewById(android.R.id.title));
		tv.setText(label);
	}
	
	@Override
	public final long getDefaultWidth() {
		return ConfigReader.getLong("TabWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return ConfigReader.getLong("TabHeight");
	}
	
	@Override
	public final int[] getSelectedIndices() {
		int i = 0;
		int l = tabs.size();
		int selIndex = 0;
		ToggleItem item;
		for (int k = 0; k < l; k ++) {
			item = (ToggleItem)tabs.get(k);
			if (item.checked) {
				selIndex += 1;
			}
		}
		selectedIndices = new int[selIndex];
		selIndex = 0;
		for (int j = 0; j < l; j ++) {
			item = (ToggleItem)tabs.get(j);
			if (item.checked) {
				selectedIndices[selIndex] = i;
				selIndex += 1;
			}
			i ++;
		}
		return selectedIndices;
	}

	/**
	 * The full-width, wrap-height params reach this view only through applyLayoutParams.
	 */
	public TabContainer(Context c) {
		super(c);
		context = c;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT);
		setOrientation(VERTICAL);
		setGravity(Gravity.TOP);
		setDrawingCacheEnabled(false);
	}

	
	@Override
	public final void applyLayoutParams() {
		super.setLayoutParams(layoutParams);
		if(scrollContainer != null) {
			containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			containerParams.height = tabHeight;
			scrollContainer.setLayoutParams(containerParams);
		}
	}

	@Override
	public final void refreshIcons() 
	{
	}

	@Override
	public final void markRecreatePending() {
		heightLocked = true;
	}

	@Override
	public final void removeTabAt(int index) {
		ToggleItem item;
		if (index < tabs.size()) {
			item = (ToggleItem)tabs.remove(index);
			removeViewAt(index);
			item.cleanup();
		}
	}
	
	@Override
	public final void setFocus()
	{
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void setHeight(int val)
	{
		// The layout request is posted, so it runs on a later turn of the UI thread after the new
		// params are set.
		tabHeight = val;
		if (scrollContainer != null) {
			containerParams.height = tabHeight;
			scrollContainer.setLayoutParams(containerParams);
			this.post(new TabContainerLayoutRequester(this));
		}	
	}

	@Override
	public final void setWeight(float val) 
	{
	    layoutParams.width = 0;
	    layoutParams.weight = val;
	}
}
