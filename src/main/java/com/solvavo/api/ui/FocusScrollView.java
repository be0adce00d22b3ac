package com.solvavo.api.ui;

import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

final class FocusScrollView extends ScrollView {

	public FocusScrollView(WidgetContext context,
			android.content.Context act) {
		super(act);
	}

	/**
	 * On API level 25 and above, requests with a null focused view are ignored.
	 */
	@Override
    public final void requestChildFocus(android.view.View child, android.view.View focused) {
    	// Below API 25 every request is passed through unchanged, including a null focused view.
    	if (KonyMain.mSDKVersion < 25) {
    		super.requestChildFocus(child, focused);
    	} else {
    		if (focused != null) {
    			super.requestChildFocus(child, focused);
    		}
    	}
    }
}
