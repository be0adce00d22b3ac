/*
 * Contract for a form's layout container. It covers child view management, selection, focus,
 * bounds, margins, weights, visibility and listener wiring, and it exposes two shared Boolean
 * boxes that any implementing class can reach as constants.
 */
package com.solvavo.api.ui;

import android.view.View;

public interface FormLayout {
	/**
	 * Instance of Boolean class with the value "true"
	 */
	public static final Boolean TRUE_BOX = Boolean.valueOf(true);

	/**
	 * Instance of Boolean class with the value "false"
	 */
	public static final Boolean FALSE_BOX = Boolean.valueOf(false);

	/**
	 * Sets the focusable property
	 */
	abstract public void setFocusable(boolean focusable);

	/**
	 * Interface methods are implicitly public and abstract, so those declared without modifiers
	 * must still be public in implementations.
	 */
	void setTouchable(boolean touchable);

	abstract public void setSelectedIndex(int sel);

	abstract public void addView(View v, int index, int freeSpace,
			WidgetSlot slot);

	abstract public void addViewAt(View v, int index, WidgetSlot slot);

	/**
	 * Takes the StripEventListener that PrevNextListener and PrevNextPanelListener implement,
	 * whose onNavigate reports prev or next.
	 */
	abstract void setNavigationListener(StripEventListener listener);

	abstract void setWidgetListener(IndexSelectedCallback listener);

	abstract void setSpacing(int spacing);

	abstract void setTitle2(String title);

	abstract void setDescription(String description);

	abstract void setEnabledState(boolean enabled, boolean isTemplate);

	abstract void setWeights(int[] weights);
	
	abstract void setMargins(int[] margins);

	abstract void cleanup();

	abstract void setBounds(int[] bounds);

	abstract void removeWidget(WidgetStyle view);

	abstract void clearSelection();

	abstract View getFocusedView();

	abstract View getContentView();
	
	abstract void show();
	abstract void hide();
	abstract int[] getBounds();
	
	int getChildCount2();

	View[] getChildViews();

	void requestLayout();
	
	void refresh2();
	
	public void addWidget(WidgetStyle v);

	void removeView(View view2);

	void scrollTo(int x, int y);

	void insertWidget(WidgetStyle v);

	void setFocus();

	void setMode(int mode);

	void setVisibleFlag(boolean flag);
}
