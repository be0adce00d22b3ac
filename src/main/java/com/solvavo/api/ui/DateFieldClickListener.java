/*
 * Opens the date picker dialog when the field is tapped. It closes open inputs, shows the focused
 * skin, creates the dialog once without a title, and when it is not already showing rebuilds its
 * content from the base picker view inside a scroll view, sized full width, with the field's
 * cancel and key listeners attached.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

final class DateFieldClickListener implements View.OnClickListener {
	private DatePickerField field;

	DateFieldClickListener(DatePickerField field) {
		this.field = field;
	}

	@Override
	public final void onClick(View v) {
		KonyMain.getActContext().closeInputs();
		// set border to focused
		field.focusListener.onFocusChange(field, true);
		if (field.dialog == null) {
			field.dialog = new Dialog(field.context);
			field.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		if (!field.dialog.isShowing()) {
			field.preparePicker();
			View dateView = field.getPickerView();
			dateView.setId(DatePickerField.gridViewId);
			// A view can have only one parent, so the picker view is detached from the previous
			// dialog's scroll view before being added to the new one.
			if (dateView.getParent() != null) {
				((ViewGroup) dateView.getParent()).removeView(dateView);
			}
			ScrollView dateScroll = new DialogScrollView(field, field.context);
			LinearLayout.LayoutParams dateLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
      dateScroll.addView(dateView, dateLayout);
			field.dialog.setContentView(dateScroll);
			field.dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			field.dialog.setCancelable(true);
			field.dialog.setOnCancelListener(field.dialogCancelListener);
			field.dialog.setOnKeyListener(field.keyListener);
			field.dialog.setOwnerActivity(KonyMain.getActContext());
			field.dialog.show();
		}
	}
}
