package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * One collapsible section of a TabContainer: a clickable header holding a label and an indicator,
 * plus an optional content page shown while the item is checked.
 */
public final class ToggleItem {

    /**
     * Tab owner
     */
    final TabContainer owner;

    /**
     * The text that appears in the label
     */
    private String text;
    
    /**
     * Name of this tab
     */
    public String name;
    
    /**
     * Container view, the highest element in the hierarchy
     */
    private LinearLayout container;
    
    /** Header layout */
    RelativeLayout header;
    
    /** Tab label */
    StyledTextView label;
    
    /** Text alignment */
    private int textAlignment = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    
    /** Tab selection indicator */
    private ImageLoaderView textContainer;
    
    /** Selected state text */
    private String checkedText;
    
    /** Unselected state text */
    private String uncheckedText;
    
    /** Default state text */
    private String defaultText;
    
    /** Icon position */
    private int iconPosition = 1; // 1 == Right, 0 == Left
    
    /** Content of this tab, shown, when the tab is selected */
    TabPage content;
    
    /** Whether this item is selected or not */
    boolean checked = false;
    
    /** Tab state listener */
    TabListener stateListener;
    
    /** Normal skin */
    WidgetStyle uncheckedSkin;
    
    /** Pressed / focused skin  */
    WidgetStyle pressedSkin;
    
    /** Highlighted skin */
    WidgetStyle checkedSkin;
    
    /** Pressed / checked background */
    private StateListDrawable checkedBackground = null;
    
    /** Unpressed / unchecked background */
    private StateListDrawable uncheckedBackground = null;
    
    /** Pressed or focused Drawable */
    private Drawable pressedDrawable;
    
    /** Checked Drawable */
    private Drawable checkedDrawable;
    
    /** Unchecked Drawable */
    private Drawable uncheckedDrawable;
    
    /** Default skin; used when no specific skin is set */
    WidgetStyle defaultSkin = new WidgetStyle();
    
    /** Click listener to handle selection */
    private View.OnClickListener clickListener = new ToggleClickListener(this);
    
    /**
     * No views are built here; header stays null until getView, so skin and layout setters only
     * store state until then.
     */
    public ToggleItem(final TabContainer owner, final String name, final String text, final String defaultText) {
        this.owner = owner;
        header = null;
        this.name = name;
        this.text = text;
        this.defaultText = defaultText;
    }
    
    /**
     * Updates the item state based on whether it's selected or not.
     * @param selected True, if this item is selected
     */
    final void updateBackground(final boolean selected) {
        // Before getView has run there is no header, so this is a no-op and the colors are applied
        // later.
        if (header != null) {
            if (selected) {
                header.setBackgroundDrawable(checkedBackground);
                
                // Update text color
                if (checkedSkin != null) {
                    checkedSkin.applyColorStyle(label);
                }
            } else {
                header.setBackgroundDrawable(uncheckedBackground);
                
                // Update text color
                if (uncheckedSkin != null) {
                    uncheckedSkin.applyColorStyle(label);
                }
            }
        }
    }
    
    /**
     * Builds the background state list for the 'checked' state
     */
    private void buildCheckedBackground() {
        // Clear previous background state list, if any
        if (checkedBackground != null) {
            // Detaching the callback keeps the old state list from holding on to the header view
            // after it is replaced.
            checkedBackground.setCallback(null);
        }
        
        checkedBackground = new StateListDrawable();
        
        // Build the state list. Background for
        // 'checked, focused or pressed' state 
        if (pressedDrawable != null) {
            // State sets are matched in the order added, so the pressed and focused entries must
            // come before the plain enabled entry or they would never be picked.
            checkedBackground.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled, android.R.attr.state_focused}, pressedDrawable);
            checkedBackground.addState(new int[] {android.R.attr.state_focused}, pressedDrawable);
            checkedBackground.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        }
            
        // Add the 'checked' state drawable
        if (checkedDrawable != null) {
            // With no checked skin, the list has no enabled entry and the header shows no
            // background while idle.
            checkedBackground.addState(new int[] {android.R.attr.state_enabled}, checkedDrawable);
        }
    }
    
    /**
     * Builds the background state list for the 'unchecked' state
     */
    private void buildUncheckedBackground() {
        // Clear previous background state list, if any
        if (uncheckedBackground != null) {
            // Detaching the callback keeps the old state list from holding on to the header view
            // after it is replaced.
            uncheckedBackground.setCallback(null);
        }
        
        uncheckedBackground = new StateListDrawable();
        
        // Build the state list. Background for
        // 'unchecked, focused or pressed' state 
        if (pressedDrawable != null) {
            // Same order rule as the checked list: pressed and focused entries go first so they
            // win over the enabled entry.
            uncheckedBackground.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled, android.R.attr.state_focused}, pressedDrawable);
            uncheckedBackground.addState(new int[] {android.R.attr.state_focused}, pressedDrawable);
            uncheckedBackground.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        }
            
        // Add the 'unchecked' state drawable
        if (uncheckedDrawable != null) {
            uncheckedBackground.addState(new int[] {android.R.attr.state_enabled}, uncheckedDrawable);
        }
    }
    
    /**
     * Loads the text to be shown in the tab indicator
     */
    final void updateText() {
        // A null state text leaves the indicator showing whatever it last loaded, for example
        // defaultText from getView.
        if (checked) {
            if (checkedText != null && textContainer != null) {
                // textContainer only exists after getView, so calling this earlier is a no-op for
                // the indicator.
                textContainer.setUrl(checkedText);
            }
        } else {
            if (uncheckedText != null && textContainer != null) {
                textContainer.setUrl(uncheckedText);
            }
        }
    }
    
    /**
     * Rebuilds the layout
     */
    private void rebuildLayout() {
        // Before getView there is no header; the alignment and icon position are stored and
        // applied by the first getView.
        if (header != null) {
            
            // Views are removed and added again so that the new rules replace the old ones rather
            // than piling up on top of them.
            header.removeAllViews();
            
            final RelativeLayout.LayoutParams icon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            final RelativeLayout.LayoutParams text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            text.setMargins(WidgetStyle.dpToPx(2), WidgetStyle.dpToPx(2), WidgetStyle.dpToPx(2), WidgetStyle.dpToPx(2));
            View tabIcon = null;
            
            // If there is a tab indicator, add it first
            if (textContainer != null) {
                tabIcon = textContainer.getWrapper();
                // A fixed id lets the label's LEFT_OF and RIGHT_OF rules point at the indicator.
                tabIcon.setId(200);
            }
            
            // CENTER_IN_PARENT is always set, so the alignment rules below only add horizontal
            // anchors on top of vertical centering.
            text.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            // Icon position to the right
            if (iconPosition == 1) {
                icon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                
                // Only exact gravity values match; any other combination keeps just the centered
                // placement.
                if (textAlignment == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                    text.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                else if (textAlignment == (Gravity.RIGHT | Gravity.CENTER_VERTICAL) && 
                        tabIcon != null) {
                    text.addRule(RelativeLayout.LEFT_OF, tabIcon.getId());
                }
                else if (textAlignment == Gravity.CENTER) {
                    text.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
            }
            // Add the icon left
            else if (iconPosition == 0) {
                icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                
                // Left alignment with a left icon places the text just right of the icon instead
                // of at the parent edge.
                if (textAlignment == (Gravity.LEFT | Gravity.CENTER_VERTICAL) && 
                        tabIcon != null) {
                    text.addRule(RelativeLayout.RIGHT_OF, tabIcon.getId());
                }
                else if (textAlignment == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
                    text.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else if (textAlignment == Gravity.CENTER) {
                    text.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
            }
            
            if (tabIcon != null) {
                header.addView(tabIcon, icon);
            }
            
            if (label != null) {
                header.addView(label.getContainer(), text);
            }
        }
    }

    /**
     * Sets whether this item is checked or not.
     * <br /><strong>Important:</strong> The selection state of the other items is not changed,
     * so if this should behave like a radiogroup, the caller has to take care of that.
     * @param checked True, if this item should be selected
     */
    public final void setChecked(final boolean checked) {
        // Only this item changes; other items keep their state, and neither listener is notified.
        this.checked = checked;
        
        updateText();
        updateBackground(this.checked);
        
        // Display content
        if (content != null) {
            content.setVisibility(checked);
        }
    }

    /**
     * Sets the item state listener which will receive the new state when it changes.
     * <br /><strong>Important:</strong> This listener is called before the menu tab's state listener is called. 
     * @param stateListener The listener to be registered
     */
    public final void setStateListener(final TabListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Sets the text to be shown if the item is checked.
     * @param checkedText Checked state text
     */
    public final void setCheckedText(final String checkedText) {
        this.checkedText = checkedText;
    }

    /**
     * Sets the text be shown if the item is not checked.
     * @param uncheckedText Unchecked state text
     */
    public final void setUncheckedText(final String uncheckedText) {
        this.uncheckedText = uncheckedText;
    }
    
    /**
     * Sets the item position of the toggle item. 
     * Can be used to show the icon at the beginning or ending of the item.
     * @param iconPosition Icon position (0 for left, 1 for right)
     */
    public final void setIconPosition(final int iconPosition) {
        this.iconPosition = iconPosition;
        
        // The layout is rebuilt right away so a live header picks up the new side.
        rebuildLayout();
    }
    
    /**
     * Sets the content to be shown, when the tab is selected
     * @param content Tab content
     */
    public final void setContent(final TabPage content) {
        this.content = content;
    }

    /**
     * After this call the item holds no views; calling getView again builds a fresh header.
     */
    public final void cleanup() {
        
        header = null;
        
        if (label != null) {
            label.cleanup();
        }
        label = null;
        
        if (textContainer != null) {
            textContainer.cleanup();
        }
        textContainer = null;
        
        container = null;
        
        if (content != null) {
            content.cleanup();
            content = null;
        }
        
        if (checkedDrawable != null) {
            checkedDrawable.setCallback(null);
        }
        // Each drawable is recycled only after its callback is cleared, so it no longer points
        // back at a view.
        WidgetStyle.recycleDrawable(checkedDrawable);
        
        if (pressedDrawable != null) {
            pressedDrawable.setCallback(null);
        }
        WidgetStyle.recycleDrawable(pressedDrawable);
        
        if (uncheckedDrawable != null) {
            uncheckedDrawable.setCallback(null);
        }
        WidgetStyle.recycleDrawable(uncheckedDrawable);
        
        if (checkedBackground != null) {
            checkedBackground.setCallback(null);
        }
        checkedBackground = null;
        if (uncheckedBackground != null) {
            uncheckedBackground.setCallback(null);
        }
        uncheckedBackground = null;
        
        checkedDrawable = null;
        pressedDrawable = null;
        uncheckedDrawable = null;
    }
    
    /**
     * Sets the skin that should be used when this item is not selected.
     * @param uncheckedSkin skin
     */
    public final void setUncheckedSkin(final WidgetStyle uncheckedSkin) {
        this.uncheckedSkin = uncheckedSkin;
        
        if (this.uncheckedSkin != null) {
            uncheckedDrawable = WidgetStyle.buildDrawable(this.uncheckedSkin);
        }
        else {
            uncheckedDrawable = null;
        }
            
        /*
         *  Rebuild the background state list
         */
        buildUncheckedBackground();
        // Reapplying the background lets a live header pick up the new skin right away.
        updateBackground(checked);
    }
    
    /**
     * Sets the skin to be used when this item is focused or pressed.
     * @param pressedSkin skin
     */
    public final void setPressedSkin(final WidgetStyle pressedSkin) {
        this.pressedSkin = pressedSkin;
        
        if (this.pressedSkin != null) {
            pressedDrawable = WidgetStyle.buildDrawable(this.pressedSkin);
        }
        else {
            pressedDrawable = null;
        }
        
        /*
         *  Rebuild the background state lists
         */
        buildCheckedBackground();
        // The pressed drawable is shared by both state lists, so both must be rebuilt.
        buildUncheckedBackground();
        updateBackground(checked);
    }
    
    /**
     * Sets the skin to be used when this item is checked.
     * @param checkedSkin skin
     */
    public final void setCheckedSkin(final WidgetStyle checkedSkin) {
        this.checkedSkin = checkedSkin;
        
        if (this.checkedSkin != null) {
            checkedDrawable = WidgetStyle.buildDrawable(this.checkedSkin);
        }
        else {
            checkedDrawable = null;
        }
        
        /*
         *  Rebuild the background state list
         */
        buildCheckedBackground();
        updateBackground(checked);
    }
    
    /**
     * Gets the view of this item. If the item is being rendered for the first time,
     * the view will be created.
     * @return Layout of this item
     */
    public final View getView() {
        
        // header is the marker that the view was built; cleanup resets it to null so the next call
        // builds again.
        if (header == null) {
            // Inflate the layout
            container = new ToggleItemLayout(this, owner.context);
            container.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            header = new ToggleItemHeader(this, owner.context);
            label = new StyledTextView(owner.context);
            label.setId(android.R.id.title);
            
            // Create the textContainer
            textContainer = new ImageLoaderView(owner.context);
            final int[] padding = new int[] {
                    WidgetStyle.dpToPx(2),
                    WidgetStyle.dpToPx(1),
                    WidgetStyle.dpToPx(2),
                    WidgetStyle.dpToPx(1),
            };
            textContainer.setPadding(padding[0], padding[1], padding[2], padding[3]);
            // Before the first toggle the indicator shows the unchecked text, or defaultText if
            // none was set.
            if (uncheckedText != null) {
                textContainer.setUrl(uncheckedText);
            }
            else {
                textContainer.setUrl(defaultText);
            }
            label.setText(text == null ? "" : text);
            header.setOnClickListener(clickListener);
            header.setFocusable(true);
            
            // Build backgrounds
            if (checkedDrawable == null && checkedSkin != null) {
                checkedDrawable = WidgetStyle.buildDrawable(checkedSkin);
            }
            if (pressedDrawable == null && pressedSkin != null) {
                pressedDrawable = WidgetStyle.buildDrawable(pressedSkin);
            }
            if (uncheckedDrawable == null && uncheckedSkin != null) {
                uncheckedDrawable = WidgetStyle.buildDrawable(uncheckedSkin);
            }
            buildCheckedBackground();
            buildUncheckedBackground();
            // Starts with the background that matches checked, like the label colors below.
            header.setBackgroundDrawable(checked ? checkedBackground : uncheckedBackground);
            
            label.attachToContainer();
            textContainer.attachToWrapper();
            
            /**
             *  Set the layout
             */
            rebuildLayout();
            
            final WidgetStyle stateSkin = checked ? checkedSkin : uncheckedSkin;
            if (stateSkin != null) {
                stateSkin.applyColorStyle(label);
            }
            
            // The header is added first so it stays above the content in the vertical layout.
            container.addView(header, layoutParams);
            
            // Add the content
            if (content != null) {
                if (content.getView() != null) {
                    container.addView(content.getView());
                }
                if (checked) {
                    content.setVisibility(checked);
                }
                else {
                    // This assumes content.getView() is non-null whenever content is set and
                    // unchecked.
                    content.getView().setVisibility(android.view.View.GONE);
                }
            }
        }
        
        return container;
    }

    /**
     * Sets the text-alignment: left (default), right or center,
     * each as a gravity value.
     * @param textAlignment Text alignment for the item
     */
    public final void setTextAlignment(final int textAlignment) {
        // Expects LEFT|CENTER_VERTICAL, RIGHT|CENTER_VERTICAL or CENTER; other values only keep
        // the label centered.
        this.textAlignment = textAlignment;
        
        // Rebuild the layout
        rebuildLayout();
    }
}
