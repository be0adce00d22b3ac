/*
 * Scroll view that holds the picker in the dialog; on SDK 25 and later it ignores child focus
 * requests that carry no focused view, and on older versions it passes every request on.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

final class DialogScrollView extends ScrollView {
	public DialogScrollView(DatePickerField field, Context context) {
		super(context);
	}
	
	@Override
	public final void requestChildFocus (View child, View focused){
			if (KonyMain.mSDKVersion >= 25) {
				if (focused != null) {
					super.requestChildFocus(child, focused);
	}
			} else {
				super.requestChildFocus(child, focused);
			}
	}
}
