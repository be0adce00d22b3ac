/*
 * Applies a tapped list row to the owner's selection: multiple-choice mode toggles the entry, and
 * other modes replace the selection unless it already holds that entry. It then notifies the state
 * sink, shows the value, fires the selection listener and, in single-choice mode, closes the
 * dialog through the owner's key listener.
 */
package com.solvavo.api.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

final class SelectListItemClickListener implements AdapterView.OnItemClickListener {

	private SelectListView owner;

	SelectListItemClickListener(SelectListView owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		ArrayAdapter adapter = (ArrayAdapter) parent.getAdapter();
		ListEntry entry = (ListEntry) adapter.getItem(pos);

		if(entry != null) {
			if(owner.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
				if(!owner.selectedItems.contains(entry)) {
					owner.selectedItems.add(entry);
				} else {
					owner.selectedItems.remove(entry);
				}
			} else {
				if(!owner.selectedItems.contains(entry)) {
					owner.selectedItems.clear();
					owner.selectedItems.add(entry);
				}
			}
			if(owner.stateListener != null) {
				owner.stateListener.updateState(SelectListView.SELECTED_MODEL_KEY, owner.selectedItems);
			}

			// Runs even when a multiple-choice tap has just removed the entry.
			owner.textView.setText(entry.value);

			if(owner.selectionListener != null) {
				owner.selectionListener.onSelectionChanged();
			}
			if(owner.getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE) {
				owner.keyListener.onKey(owner.dialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		}
	}
}
