/*
 * Keeps a ListBase's row count in step with its adapter. Once layout is ready and the list is in
 * one particular mode, it also rebuilds all child views from scratch.
 */
package com.solvavo.api.ui;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {
    private ListBase owner;

    private AdapterObserver(ListBase list) {
        this.owner = list;
    }

    @Override
    public final void onChanged() {
        // The row count is refreshed on every change, even when the views are not rebuilt.
        this.owner.rowCount = this.owner.adapter.getCount();
        if (this.owner.layoutReady && this.owner.listMode == 769) {
            this.owner.recycleViews();
            this.owner.clearCache();
            this.owner.removeAllViews();
            this.owner.layoutChildren();
        }

    }

    AdapterObserver(ListBase list, byte marker) {
        this(list);
    }
}
