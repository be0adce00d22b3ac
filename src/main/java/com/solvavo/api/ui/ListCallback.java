package com.solvavo.api.ui;

import android.view.View;

/**
 * A list layout of a segment: the FormLayout operations plus rows placed by alignment, section
 * headers, dividers, the focused row and the header style.
 */
public interface ListCallback extends FormLayout {
	void addView(View view, int hAlign, int vAlign, WidgetSlot slot);

	void addSectionHeader(String label, int rowIndex);

	void setDividers(int width, int color);

	void setFocusedItem(View view);

	void setTopStyle(WidgetStyle style);
}
