/*
 * Builds each list and dropdown row from ListEntry items using the owning SelectListView's styles
 * and selection. A fresh row gets the unchecked mark and the item style, and its own ellipsize is
 * saved. Every row, fresh or reused, then gets gravity, line mode, text, check mark and
 * accessibility for its position. Rows are registered once in owner.itemViews so the owner can
 * restyle them later, and getView goes through the same path.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

final class DropDownAdapter extends ArrayAdapter {

	private SelectListView owner;

	public DropDownAdapter(SelectListView owner, Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.owner = owner;
		// Starts a fresh registry, so rows built by an earlier adapter are no longer restyled.
		owner.itemViews = new ArrayList();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		CheckedTextView tv;
		if(convertView == null) {
			convertView = super.getDropDownView(position, convertView, parent);
			tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			if(owner.uncheckedMark != null) {
				tv.setCheckMarkDrawable(owner.uncheckedMark);
			}
			owner.applyItemStyle(convertView);
			// Read before setSingleLine below changes it, so multi-line rows can return to the
			// layout's own ellipsize.
			owner.itemEllipsize = tv.getEllipsize();
		} else {
			tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		}
		
		tv.setGravity(owner.gravity);
		tv.setSingleLine(owner.dropDownSingleLine);
		if(owner.dropDownSingleLine) {
			tv.setEllipsize(owner.dropDownEllipsize);
		} else {
			tv.setEllipsize(owner.itemEllipsize);
		}
		
		ListEntry entry = (ListEntry) owner.adapter.getItem(position);
		tv.setText(entry.value);

		owner.applyCheckMark(tv, entry.key);

		// Reused rows come back through here, so the contains check keeps each view in the
		// registry only once.
		if(!owner.itemViews.contains(convertView)) {
			owner.itemViews.add(convertView);
		}
		
		// Each entry sets both the description and the accessibility setting, as a reused row may carry an earlier entry's.
		if(entry.contentDescription != null) {
			convertView.setContentDescription(entry.contentDescription);
			if(KonyMain.mSDKVersion >= 16) {
				convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
			}
		}
		else {
			convertView.setContentDescription(null);
			if(KonyMain.mSDKVersion >= 16) {
				convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		}
		
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getDropDownView(position, convertView, parent);
	}
}
