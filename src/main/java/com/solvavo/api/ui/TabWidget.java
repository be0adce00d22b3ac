/*
 * Contract for a tab container built on GridWidget. The owner adds, removes and selects tabs
 * through it, sets its size, spacing and visibility, refreshes its indicator icons and finally
 * cleans it up. getContainer supplies the root view to place in a layout.
 */
package com.solvavo.api.ui;

import android.view.View;

public interface TabWidget extends GridWidget {
	
	public void setTabsVisible(boolean value);

	public void setVisibilityValue(int value);

	public void setTabStyles(WidgetStyle normalStyle, WidgetStyle selectedStyle, WidgetStyle disabledStyle);
	
	public void removeTabById(String id);
	
	public void setTabMargins(int[] margins);
	
	public void setPaddingValues(int[] paddings);
	
	public void cleanup();
	
	public void setSelectedTab(int[] indices);

	public View getContainer();
	
	public void setTabName(String name, int index);

	public void setHeight(int height);
	
	public void setWeight(float weight);
	
	public int[] getSelectedIndices();
	
	public void applyLayoutParams();
	
	public void refreshIcons();
	
	public void markRecreatePending();

	void removeTabAt(int tabIndex);

	void setFocus();
}
