/*
 * Shared click and focus handler for grid rows. A click goes first to the grid and then to its
 * optional client listener. A focus change restyles the CellGroup stored in the view's tag, unless
 * that row has paused updates.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ClickFocusListener implements View.OnClickListener, View.OnFocusChangeListener {
    private DataGrid formContext;

    private ClickFocusListener(DataGrid grid) {
        this.formContext = grid;
    }

    @Override
    public final void onClick(View view) {
        DataGrid.access$1700(this.formContext, view);
        if (this.formContext.clickListener != null) {
            this.formContext.clickListener.onClick(view);
        }

    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Any view given this listener must carry a CellGroup tag, as buildView sets it.
        CellGroup row = (CellGroup)view.getTag();
        if (hasFocus) {
            if (!row.updatesPaused) {
                row.applyPrimaryBackground();
            }
        } else if (!row.updatesPaused) {
            row.applySkin();
        }

    }

    ClickFocusListener(DataGrid grid, byte marker) {
        this(grid);
    }
}
