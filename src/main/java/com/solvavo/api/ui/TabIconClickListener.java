/*
 * Handles taps on strip icons. It reads the tab index stored in the icon's tag and, unless that
 * tab is already selected, moves the pager there, highlights the icon and reports the selection to
 * the state sink.
 */
package com.solvavo.api.ui;

import android.view.View;

final class TabIconClickListener implements View.OnClickListener {

    private TabPagerView owner;

    TabIconClickListener(final TabPagerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        final int requestIndex = ((Integer) v.getTag()).intValue();
        if (requestIndex != owner.selectedIndex) {
            owner.pager.setCurrentItem(requestIndex);
            owner.selectTab(requestIndex);
            if (owner.stateListener != null) {
                //state listener
                owner.stateListener.updateState(TabState.SELECTED_TAB, owner.getSelectedIndices());
            }
        }
    }
}
