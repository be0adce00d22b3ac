/*
 * Closes the selection dialog on the back key, first showing the value of the first selected
 * entry, if there is one, in the owner's text view.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {

	private SelectListView owner;

	DialogKeyListener(SelectListView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Acts on any back-key event, not only key-up; other keys return false.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(owner.selectedItems.size() > 0) {
				ListEntry entry = (ListEntry) owner.selectedItems.get(0);
				owner.textView.setText(entry.value);
			}
			dialog.dismiss();
			handled = true;
		}
		return handled;
	}
}
