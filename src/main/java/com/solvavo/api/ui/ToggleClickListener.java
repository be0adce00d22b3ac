package com.solvavo.api.ui;

import android.view.View;

/**
 * Click listener for the toggle item
 *
 */
final class ToggleClickListener implements View.OnClickListener {

    /**
     * Owner of this listener
     */
    private ToggleItem owner;
    
    ToggleClickListener(final ToggleItem owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final View v) {
        
        // If single select is enabled,
        // unselect every section before setting the state for
        // the current one
        if (owner.owner.singleSelect && !owner.checked) {
            for (final ToggleItem item : owner.owner.tabs) {
                if (item != owner && item.checked) {
                    item.setChecked(false);
                }
            }
        }
        
        // Toggles the field directly rather than through setChecked, so the steps below run in
        // their own order.
        owner.checked = !owner.checked;
        
        // Display the content if there was any
        if (owner.content != null) {
            owner.content.setVisibility(owner.checked);
        }
        
        // The item listener runs before the container listener, matching the setStateListener
        // contract.
        if (owner.stateListener != null) {
            owner.stateListener.onStateChanged(owner, owner.checked);
        }
        
        // Update text
        owner.updateText();
        
        // Set font / background
        owner.updateBackground(owner.checked);
        
        if (owner.owner.stateListener != null) {
            // The container is told last, after the content, text and background have all been
            // updated.
            owner.owner.stateListener.updateState(TabState.SELECTED_INDICES, owner.owner.getSelectedIndices());
        }
    }
}
