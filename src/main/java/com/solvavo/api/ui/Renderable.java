package com.solvavo.api.ui;

import android.view.View;

//Interface to provide common widgets/layouts to be used as tabs or page contents.
public interface Renderable {
	/**
	 * View to render as a page; it is added to a new parent on every instantiation.
	 */
	public View getView();
	
	//true: the page is added directly with the pager's height as minimum height,
	//false: the page is wrapped in a scroll container.
	public boolean fillsPage();
	
	public void cleanup();
	
}
