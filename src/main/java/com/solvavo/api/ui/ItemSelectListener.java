/*
 * Callback taking a single int index, held by IndexedAdapter.
 */
package com.solvavo.api.ui;

interface ItemSelectListener {
	void onIndexChanged(int i);
}
