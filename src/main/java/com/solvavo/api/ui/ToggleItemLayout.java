package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

import app.animation.FlexContainer;

/**
 * Custom layout for the ToggleItem, applies the height of the header to the
 * content page, if the container tab panel is in a FlexContainer.
 *
 */
final class ToggleItemLayout extends LinearLayout {
    
    private ToggleItem owner;
    
    ToggleItemLayout(final ToggleItem owner, final Context context) {
        super(context);
        this.owner = owner;
    }
    
    @Override
    /**
     * Override the onMeasure method, so we can properly set the height 
     * of the content page.
     */
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The default measure runs first so that the header's measured height is available below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // If the owner tab list is in a FlexContainer, then we can
        // pass the height of the header to the content page
        if (owner.owner.getParent() instanceof FlexContainer) {
            if (owner.content != null && owner.content.getView() instanceof FlexContainer) {
                ((FlexContainer) owner.content.getView()).setExplicitHeight(owner.owner.getMeasuredHeight() - owner.header.getMeasuredHeight());
                // The content is measured again so it picks up the new available height during
                // this same pass.
                owner.content.getView().measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
