/*
 * Reports an item index and whether that item became selected.
 */
package com.solvavo.api.ui;

interface IndexSelectedCallback {
    void onItemSelected(int index, boolean selected);
}
