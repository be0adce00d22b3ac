/*
 * Handles the Clear context menu item by unsetting day, month and year, then reapplying the
 * current format so the placeholder shows again.
 */
package com.solvavo.api.ui;

import android.view.MenuItem;

final class ClearMenuItemHandler implements MenuItem.OnMenuItemClickListener {
    private DateField owner;

    ClearMenuItemHandler(DateField owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        owner.day = owner.month = owner.year = -1;
        owner.setFormat(owner.format);
        return true;
    }
}
