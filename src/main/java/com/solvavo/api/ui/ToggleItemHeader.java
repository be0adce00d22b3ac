/*
 * Header view of a toggle item that recolors the item's label each time its drawable state
 * changes. The skin is chosen by press, focus and checked state.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.RelativeLayout;

final class ToggleItemHeader extends RelativeLayout {
    
    private ToggleItem owner;
    
    ToggleItemHeader(final ToggleItem owner, final Context context) {
        super(context);
        this.owner = owner;
    }
    
    @Override
    protected void drawableStateChanged() {
        // The super call runs first so the background drawables pick up the new state before the
        // label color is set.
        super.drawableStateChanged();
        
        // Pressed or focused takes precedence over checked, so a pressed checked item shows the
        // pressed skin. Each branch falls back to defaultSkin when its own skin is null.
        if (isPressed() || isFocused()) {
            if (owner.pressedSkin != null) {
                owner.pressedSkin.applyColorStyle(owner.label);
            }
            else {
                owner.defaultSkin.applyColorStyle(owner.label);
            }
        }
        else {
            // If this item is selected, use the checked skin for the text
            if (owner.checked) {
                if (owner.checkedSkin != null) {
                    owner.checkedSkin.applyColorStyle(owner.label);
                }
                else {
                    owner.defaultSkin.applyColorStyle(owner.label);
                }
            }
            else {
                if (owner.uncheckedSkin != null) {
                    owner.uncheckedSkin.applyColorStyle(owner.label);
                }
                else {
                    owner.defaultSkin.applyColorStyle(owner.label);
                }
            }
        }
    }
}
