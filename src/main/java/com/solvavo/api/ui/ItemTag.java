/*
 * Holder for an int index; the constructor ignores its adapter argument.
 */
package com.solvavo.api.ui;

class ItemTag {
	protected int index;
	
	ItemTag(IndexedAdapter indexedadapter) {
	}
}
