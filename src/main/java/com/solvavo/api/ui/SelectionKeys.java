package com.solvavo.api.ui;

/**
 * A widget with a text selection: setSelection(widget, start, end) and getSelection(), which
 * returns {start, end}. Its view reports a new selection under the two keys.
 */
public interface SelectionKeys {
	String SELECTION_START = "selectionStart";
	String SELECTION_END = "selectionEnd";

	/**
	 * args: the widget, then the start and end offsets.
	 */
	void setSelection(Object[] args);

	/**
	 * Pairs with setSelection: the start and end come back in the same order.
	 */
	Object getSelection();
}
