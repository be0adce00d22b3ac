/*
 * Lays out a grouped list: a vertical stack of rows, each a vertical container with an optional
 * header, then item views with optional dividers between them. The rows list and each row's cells
 * list turn flat item indices into views. Item backgrounds are state-list drawables picked by the
 * item's place in its row (first, middle, last, lone) and by its parity, with corner radii derived
 * from the styles and border widths. Style setters must run before the first clearSelection, which
 * applies the layout params and runs layoutRows. Selection has three modes: none, radio and
 * checkbox, with state kept as a Boolean tag and a label on each item's slot holder.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import app.animation.PaddedDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * The menu-click and context-menu callbacks are installed on each item by prepareItem and
 * onCreateContextMenu, so the layout receives them for all of its items.
 */
public final class SegmentedListLayout extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ListCallback, FormLayout {

    /**
     * Tags stored on each item's animatorHolder to mark it unselected (FALSE_BOX) or selected
     * (TRUE_BOX); toggleSelection reads the tag back with booleanValue, so a holder must carry one
     * of these before its first toggle.
     */
    private static final Boolean FALSE_BOX = Boolean.valueOf(false);
    
    private static final Boolean TRUE_BOX = Boolean.valueOf(true);
    
    /**
     * Base corner radius, the value dpToPx gives for 10; it seeds every radius field below and is
     * used directly for row outlines in layoutRows.
     */
    private static final float defaultRadius = WidgetStyle.dpToPx(10);

    /**
     * Created on the first setEnabledState call; while it is null, setPrevButtonVisible does
     * nothing.
     */
    Button prevButton;
    
    /**
     * Match-parent width and wrap-content height; applied to this layout itself on the first
     * clearSelection call, after setWeights or rounded corners have adjusted its margins.
     */
    private LinearLayout.LayoutParams itemParams; // defines default layout
    /**
     * Modes 1 and 2 enable toggling in selectItem and setBounds; only setMode(2) allocates
     * selectedItems.
     */
    int mode; // 0=nowidget, 1=radiobox, 2=checkbox
    /**
     * Cleared by show, cleanup, removeFromRow, setSpacing(-1) and radio-mode resetSelection;
     * requestItemFocus needs it non-null.
     */
    ContainerLayout focusedItem; // stores last used & selected item view
    
    /*
     * number of pixels to pad around items on left, top, right and bottom in
     * that order.
     */
    /**
     * padding for each item widget.
     */
    private int padding[] = { 0, 0, 0, 0 };
    
    /**
     * Set by removeWidget to defaultRadius minus half the base border width; for example, a 4px
     * border gives defaultRadius - 2.
     */
    private float cornerRadius = defaultRadius;
    
    /**
     * Header radius; setTopStyle subtracts half the top border width from its current value on
     * every call, and removeWidget overwrites it when the base style has its own radius.
     */
    float topRadius = defaultRadius;
    
    /**
     * Radius for alternate (odd) items; reduced by setBottomStyle in the same way.
     */
    private float bottomRadius = defaultRadius;
    
    /**
     * Radius for focus and selection drawables; reduced by addWidget.
     */
    private float firstRadius = defaultRadius;
    
    /**
     * Radius for pressed drawables; reduced by insertWidget.
     */
    private float pressedRadius = defaultRadius;
    
    StripEventListener eventListener;
    
    /**
     * When true, the focused item is also marked selected and given focus; set by
     * setSelectionEnabled.
     */
    boolean selectable = false;

    /**
     * Read when items are inserted and removed, so setDividers must come before items are added;
     * countViewsBefore and removeFromRow assume exactly one divider between adjacent items.
     */
    private boolean dividersEnabled;
    
    private int dividerWidth;
    
    private int dividerColor;
    
    /**
     * Row containers in the same order and at the same child indices as in this layout; addRow
     * inserts into both at one index, so rows created after the nav bar still land above it.
     */
    private ArrayList rows;
   
    WidgetStyle topStyle;
    
    /**
     * Set by removeWidget; supplies row borders and the default item fill.
     */
    private WidgetStyle baseStyle;
    
    /**
     * Style for odd-indexed items; when set, every add and remove recomputes the row's
     * backgrounds.
     */
    private WidgetStyle bottomStyle;
    
    private WidgetStyle pressedStyle;
    
    /**
     * Set by addWidget; used for the focused and selected states, and for the pressed state when
     * no pressedStyle exists.
     */
    private WidgetStyle firstItemStyle;

    /**
     * Guards the one-time setup in clearSelection.
     */
    private boolean initialized = false;
    
    /**
     * Set by setWeights so that clearSelection keeps the caller's margins.
     */
    private boolean customMargins;
    
    private boolean roundedCorners;
    
    /*
     * context menu entries shown for each item.
     */
    private Vector contextMenuItems = new Vector();
    
    /**
     * Receives the MenuEntry whose key hash matches a clicked context item; while it is null,
     * onMenuItemClick reports nothing handled.
     */
    private MenuItemClickHandler contextMenuListener = null;

    private View.OnClickListener navClickListener = new SegmentNavClickListener(this);

    private Context context;
    
    private Button nextButton;

    private LinearLayout navBar;

    /**
     * Checked items in the order they were checked, used only in mode 2; getBounds and
     * getChildViews report that order. Null until setMode(2), and null again after cleanup.
     */
    private ArrayList selectedItems;

    /**
     * Holder of the single radio selection; indexOfSelectedItem compares holders by identity.
     */
    private ImageLoaderView lastSelectedItem;

    /**
     * Set by setDescription and passed to setUrl when an item becomes unselected; unselectedLabel,
     * set by setTitle2, is passed when an item becomes selected.
     */
    private String selectedLabel;

    private String unselectedLabel;

    /**
     * Attached by prepareItem only to items whose slot is null or dirty.
     */
    private SegmentItemClickListener itemClickListener;

    IndexSelectedCallback selectionListener;
    
    public SegmentedListLayout(Context context) {
        super(context);
        this.context = context;
        this.itemClickListener = new SegmentItemClickListener(this);
        this.itemParams = new TableLayout.LayoutParams(-1, -2);
        // 1 is VERTICAL, so rows stack from top to bottom.
        super.setOrientation(1);
        this.rows = new ArrayList(); 
    }
    
    /**
     * Prefers the item's own style; otherwise uses a fill from baseStyle. Returns null when
     * neither exists.
     */
    private Drawable createTopBackground(WidgetStyle attrVal) {
        Drawable top;
        if (attrVal != null) {
            top = attrVal.getStyledBackground(true);
        } else if (baseStyle != null) {
            top = baseStyle.createFillDrawable();
        } else {
            top = null;
        }
        return top;
    }

    /**
     * Same lookup as createTopBackground, but the fallback is bottomStyle's styled background.
     */
    private Drawable createBottomBackground(WidgetStyle attrVal) {
        Drawable bottom;
        if (attrVal != null) {
            bottom = attrVal.getStyledBackground(true);
        } else if (bottomStyle != null) {
            bottom = bottomStyle.getStyledBackground(true);
        } else {
            bottom = null;
        }
        return bottom;
    }

    /**
     * Returns the child index in the row where the item at the given column sits. A header counts
     * as one child, and each earlier item adds one child, or two when dividers sit between items.
     * Example: with a header, dividers on and index 2, the result is 1 + 2 + 2 = 5. The loop also
     * stops when the cell list runs out, so an index past the end yields the count for all items.
     */
    private int countViewsBefore(int index, CellContainer parent) {
        
        int result = parent.cell != null ? 1 : 0;
        int count = 0;
        
        for (Iterator i = parent.cells.iterator(); i.hasNext() && count != index; ++count) {
            i.next();
            result += dividersEnabled ? 2 : 1;
        }
        
        return result;
    }
    
    /**
     * Position 0 leaves the corners as the style draws them; 1 rounds the first four radius
     * entries, 2 the last four and 3 every corner. updateRowBackgrounds uses 1 for the first of
     * several items, 2 for the last, 3 for a lone item and 0 otherwise. Any other position gives
     * null.
     */
    private Drawable createCornerDrawable(int position, WidgetStyle attributes) {
        Drawable drawable;
        if (baseStyle != null || attributes != null) {
            switch (position) {
                case 0: {
                    drawable = createTopBackground(attributes);
                    break;
                }
                case 1: {
                    drawable = createTopBackground(attributes);
                    // must set radius for padded drawables
                    int attrVal = attributes != null ? attributes.getCornerRadius() : 
                        baseStyle != null ? baseStyle.getCornerRadius() : 0;
                    // A style's own non-zero radius wins; cornerRadius is forced only when the
                    // style has none and the drawable is a PaddedDrawable.
                    if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                        ((PaddedDrawable)drawable).
                            setCornerRadii(
                                new float[]{
                                    cornerRadius, cornerRadius, 
                                    cornerRadius, cornerRadius,
                                    0, 0,
                                    0, 0});
                    }
                    break;
                }
                case 2: {
                    drawable = createTopBackground(attributes);
                    int attrVal = attributes != null ? attributes.getCornerRadius() : 
                        baseStyle != null ? baseStyle.getCornerRadius() : 0;
                    if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                        ((PaddedDrawable)drawable).
                            setCornerRadii(
                                new float[]{
                                    0, 0,
                                    0, 0,
                                    cornerRadius, cornerRadius, 
                                    cornerRadius, cornerRadius});
                    }
                    break;
                }
                case 3: {
                    drawable = createTopBackground(attributes);
                    int attrVal = attributes != null ? attributes.getCornerRadius() : 
                        baseStyle != null ? baseStyle.getCornerRadius() : 0;
                    if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                        ((PaddedDrawable)drawable).setCornerRadius(cornerRadius);
                    }
                    break;
                }
                default : {
                    drawable = null;
                }
            }
        } else {
            drawable = null;
        }
        return drawable;
    }

    /**
     * Used for odd-indexed items. StateListDrawable picks the first matching entry, so the focus,
     * selection and press states are added before the catch-all enabled state. Without setListener
     * only the enabled background exists, and the item gives no press or focus feedback.
     */
    private Drawable createAltStateDrawable(int position, WidgetStyle cStyle, boolean setListener) {
        StateListDrawable states = new StateListDrawable();
        
        if (setListener) {
            states.addState(FOCUSED_STATE_SET, createFocusDrawable(position));
            states.addState(SELECTED_STATE_SET, createFocusDrawable(position));
            states.addState(
                PRESSED_ENABLED_STATE_SET, pressedStyle != null ? 
                        createPressedDrawable(position) : createFocusDrawable(position));
        }
        
        // With bottomStyle set, odd items get the alternating background; otherwise they look like
        // even items.
        if (bottomStyle != null) {
            states.addState(ENABLED_STATE_SET, createAltBackground(position, cStyle));
        } else {
            states.addState(ENABLED_STATE_SET, createCornerDrawable(position, cStyle));
        }
        
        return states;
    }
    
    /**
     * Mirrors createCornerDrawable, but draws from bottomStyle and rounds with bottomRadius.
     */
    private Drawable createAltBackground(int position, WidgetStyle attrStyle) {
        Drawable drawable;
        if (bottomStyle != null || attrStyle != null) {
           switch (position) {
                case 0: {
                    drawable = createBottomBackground(attrStyle);
                    break;
                }
                case 1: {
                    drawable = createBottomBackground(attrStyle);
                    // must set radius for padded drawables
                    int attrVal = attrStyle != null ? attrStyle.getCornerRadius() : 
                        bottomStyle != null ? bottomStyle.getCornerRadius() : 0;
                    if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                        ((PaddedDrawable)drawable).
                            setCornerRadii(
                                new float[]{
                                    bottomRadius, bottomRadius, 
                                    bottomRadius, bottomRadius,
                                    0, 0,
                                    0, 0});
                    }
                    break;
                }
                case 2: {
                    drawable = createBottomBackground(attrStyle);
                    int attrVal = attrStyle != null ? attrStyle.getCornerRadius() : 
                        bottomStyle != null ? bottomStyle.getCornerRadius() : 0;
                    if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                        ((PaddedDrawable)drawable).
                            setCornerRadii(
                                new float[]{
                                    0, 0,
                                    0, 0,
                                    bottomRadius, bottomRadius, 
                                    bottomRadius, bottomRadius});
                    }
                    break;
                }
                case 3: {
                    drawable = createBottomBackground(attrStyle);
                    int attrVal = attrStyle != null ? attrStyle.getCornerRadius() : 
                        bottomStyle != null ? bottomStyle.getCornerRadius() : 0;
                    if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                        ((PaddedDrawable)drawable).setCornerRadius(bottomRadius);
                    }
                    break;
                }
                default : {
                    drawable = null;
                }
            }
        } else {
            drawable = null;
        }
        return drawable;
    }
    
    /**
     * The index must be at most rows.size(), since ArrayList.add rejects larger values. Callers
     * pass an index at or beyond the current size, which appends the row.
     */
    private CellContainer addRow(int index) {
        CellContainer row = new CellContainer(this, context);
        row.setOrientation(1);
        rows.add(index, row);
        super.addView(row, index);
        return row;
    }
    
    /**
     * Uses firstItemStyle, or a gray default, rounded with firstRadius by the same position scheme
     * as createCornerDrawable.
     */
    private Drawable createFocusDrawable(int position) {
        Drawable drawable;
        switch(position) {
            case 0: {
                drawable = createDefaultDrawable();
                break;
            }
            case 1: {
                drawable = createDefaultDrawable();
                int attrVal = firstItemStyle != null ? firstItemStyle.getCornerRadius() : 0;
                if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                    ((PaddedDrawable)drawable).
                        setCornerRadii(
                            new float[]{
                                firstRadius, firstRadius, 
                                firstRadius, firstRadius,
                                0, 0,
                                0, 0});
                }
                break;
            }
            case 2: {
                drawable = createDefaultDrawable();
                int attrVal = firstItemStyle != null ? firstItemStyle.getCornerRadius() : 0;
                if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                    ((PaddedDrawable)drawable).
                        setCornerRadii(
                            new float[]{
                                0, 0,
                                0, 0,
                                firstRadius, firstRadius, 
                                firstRadius, firstRadius});
                }
                break;
            }
            case 3: { 
                drawable = createDefaultDrawable();
                int attrVal = firstItemStyle != null ? firstItemStyle.getCornerRadius() : 0;
                if (attrVal == 0 && drawable instanceof PaddedDrawable) {
                    ((PaddedDrawable)drawable).setCornerRadius(firstRadius);
                }
                break;
            }
            default : {
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * Returns null when pressedStyle is unset or the position is outside 0 to 3; both callers
     * invoke it only when pressedStyle is set.
     */
    private Drawable createPressedDrawable(int position) {
        Drawable drawable = null;
        
        if (pressedStyle != null) {
            switch (position) {
                case 0: {
                    drawable = pressedStyle.getStyledBackground(true);
                    break;
                }
                case 1: {
                    if (pressedStyle != null) {
                        drawable = pressedStyle.getStyledBackground(true);
                        if (pressedStyle.getCornerRadius() == 0 && 
                                drawable instanceof PaddedDrawable) {
                            ((PaddedDrawable)drawable).
                                setCornerRadii(
                                    new float[]{
                                        pressedRadius, pressedRadius, 
                                        pressedRadius, pressedRadius,
                                        0, 0,
                                        0, 0});
                        }
                    }
                    break;
                }
                case 2: {
                    if (pressedStyle != null) {
                        drawable = pressedStyle.getStyledBackground(true);
                        if (pressedStyle.getCornerRadius() == 0 && 
                                drawable instanceof PaddedDrawable) {
                            ((PaddedDrawable)drawable).
                                setCornerRadii(
                                    new float[]{
                                        0, 0,
                                        0, 0,
                                        pressedRadius, pressedRadius, 
                                        pressedRadius, pressedRadius});
                        }
                    }
                    break;
                }
                case 3: {
                    if (pressedStyle != null) {
                        drawable = pressedStyle.getStyledBackground(true);
                        if (pressedStyle.getCornerRadius() == 0 && 
                                drawable instanceof PaddedDrawable) {
                            ((PaddedDrawable)drawable).setCornerRadius(pressedRadius);
                        }
                    }
                    break;
                }
            }
        }
        
        return drawable;
    }

    /**
     * Shared source for the focus, selection and fallback-pressed states.
     */
    private Drawable createDefaultDrawable() {
        return firstItemStyle != null 
            ? firstItemStyle.getStyledBackground(true) 
            : new PaddedDrawable(Color.GRAY);
    }

    /**
     * Reapplies all row styling: in rounded mode, the margins and header rounding; then the row
     * border and the header look; then every item background via updateRowBackgrounds. It runs
     * from clearSelection's first call, setVisibleFlag and refresh2, so style changes show only at
     * the next of these.
     */
    private void layoutRows() {
        
        Drawable border;
        WidgetStyle devAttr;
        TextCell cell;
        int borderAttrVal;

        for (Iterator r = this.rows.iterator(); r.hasNext();) {

            CellContainer row = (CellContainer)r.next();

            if (roundedCorners) {
                // Ten units above and below separate rounded sections; the left and right margins
                // stay zero.
                int margins[] = { 0, 10, 0, 10 };
                // LinearLayout gave the row default LinearLayout.LayoutParams when addRow added
                // it, so the cast holds and the margins are changed in place.
                LayoutParams p = (LayoutParams)row.getLayoutParams();
                p.leftMargin   = margins[0];
                p.topMargin    = margins[1];
                p.rightMargin  = margins[2];
                p.bottomMargin = margins[3];
                
                if (row.cell != null) {
                    row.cell.roundCorners = true;
                    row.cell.applyCornerRadius();
                }
            }
            
            border = null;
                        
            devAttr = baseStyle;
            
            // The base style's border is rounded to defaultRadius only when the style has no
            // radius of its own and the row's style flag asks for rounding.
            if (devAttr != null) {
                border = devAttr.createBorderDrawable();
                
                if (border instanceof PaddedDrawable) {
                    borderAttrVal = devAttr.getCornerRadius();
                    if (row.style.roundedCorners && borderAttrVal == 0) {
                        ((PaddedDrawable)border).setCornerRadius(defaultRadius);
                    }
                    ((PaddedDrawable)border).setPaddingEnabled(true);
                }
            } else {
                // Without a base style, a rounded row still gets a black border of dpToPx(1) with
                // defaultRadius corners; a row that is not rounded gets no background.
                if (row.style.roundedCorners) {
                    PaddedDrawable outline = new PaddedDrawable(0);
                    border = outline;
                    outline.setBorder(WidgetStyle.dpToPx(1), Color.BLACK);
                    outline.setCornerRadius(defaultRadius);
                    outline.setPaddingEnabled(true);
                }
            }
            
            row.setBackgroundDrawable(border);
            
            if (row.cell != null) {
                cell = row.cell;
                devAttr = topStyle;
                if (devAttr != null) {
                    if (cell.label != null) {
                        cell.label.setBackgroundColor(0);
                        devAttr.applyColorStyle(cell.label);
                    }
                    Drawable bck = devAttr.getStyledBackground(true);
                    cell.background = bck instanceof PaddedDrawable ? (PaddedDrawable)bck : null;
                } else {
                    // Without topStyle, a labelled header gets size-14 bold sans-serif text, where
                    // -1 is opaque white, on a blue-and-white PaddedDrawable. A header without a
                    // label keeps its previous background.
                    if (cell.label != null) {
                        cell.label.setTextSize(14);
                        cell.label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                        cell.label.setTextColor(-1);
                        cell.background = 
                            new PaddedDrawable(
                                180, 
                                new int[] { Color.BLUE, Color.WHITE }, 
                                new float[] { 0, 1 });
                    }
                }
                
                cell.applyCornerRadius();
                cell.setBackgroundDrawable(cell.background);
            }

            // Item backgrounds come last because updateRowBackgrounds also reshapes the header's
            // top corners once items follow it.
            updateRowBackgrounds(row);
        }
    }

    /**
     * Chooses each item's background by its place in the row and its parity: even indices use
     * createStateDrawable and odd ones createAltStateDrawable. With rounded corners and no header,
     * three items get positions 1, 0 (alternate) and 2, and a lone item gets 3. A header takes
     * over the rounded top, so the first item then gets 0, or 2 when it is alone. Without rounded
     * corners, every item uses position 0.
     */
    private void updateRowBackgrounds(CellContainer row) {
        Drawable backgroundDrawable;
        
        int size = row.cells.size();
        
        // In a header-only row, the header's whole background is rounded with topRadius.
        if (size == 0) {
            if (row.cell != null) {
                // update corner radius if needed
                Drawable background = row.cell.getBackground();
                if (background instanceof PaddedDrawable && roundedCorners) {
                    ((PaddedDrawable)background).setCornerRadius(topRadius);
                }
            }
        } else {
            for (int i = 0, count = row.cells.size(); i < count; i++) {
                ContainerLayout _cell = (ContainerLayout)row.cells.get(i);
                WidgetStyle attrValue = null;
                boolean setListener = true;

                // A WidgetSlot tag supplies the item's own style and whether it reacts to clicks;
                // untagged items use the shared styles and keep their state feedback.
                if (_cell.getTag() instanceof WidgetSlot) { // can be null
                    attrValue = ((WidgetSlot)_cell.getTag()).layoutInfo;
                    setListener = ((WidgetSlot)_cell.getTag()).dirty;
                }

                if (roundedCorners) {
                    if (i == 0) {
                        if (row.cell != null) {
                            // round only the top corners of the section header
                            TextCell header = row.cell;
                            if (header.background != null) {
                                int headerRadius = header.style.topStyle != null
                                    ? header.style.topStyle.getCornerRadius() : 0;
                                // A non-zero radius in the header's own style is kept; otherwise
                                // only the header's top corners get topRadius, so it joins the
                                // first item below it.
                                if (header.roundCorners && headerRadius == 0) {
                                    header.background.setCornerRadii(
                                        new float[]{
                                            header.style.topRadius, header.style.topRadius,
                                            header.style.topRadius, header.style.topRadius,
                                            0, 0,
                                            0, 0});
                                }
                            }
                            backgroundDrawable = (size > 1) ? createStateDrawable(0, attrValue, setListener)
                                : createStateDrawable(2, attrValue, setListener);
                        } else {
                            backgroundDrawable = (size > 1) 
                                ? createStateDrawable(1, attrValue, setListener)
                                : createStateDrawable(3, attrValue, setListener);
                        }
                    } else if (i == size-1) {
                        // Here i is at least 1; a last item at an odd index takes the alternate
                        // style.
                        if ((i % 2 == 0)) {
                            backgroundDrawable = createStateDrawable(2, attrValue, setListener);
                        } else {
                            backgroundDrawable = createAltStateDrawable(2, attrValue, setListener);
                        }
                    } else {
                        if ((i % 2 == 0)) {
                            backgroundDrawable = createStateDrawable(0, attrValue, setListener);
                        } else {
                            backgroundDrawable = createAltStateDrawable(0, attrValue, setListener);
                        }
                    }
                } else {
                    if ((i % 2 == 0)) {
                        backgroundDrawable = createStateDrawable(0, attrValue, setListener);
                    } else {
                        backgroundDrawable = createAltStateDrawable(0, attrValue, setListener);
                    }
                }

                _cell.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    /**
     * Same state layering as createAltStateDrawable, but the enabled state always uses the base
     * corner drawable.
     */
    private Drawable createStateDrawable(
        int position, WidgetStyle attributes, boolean setListener) {
        
        StateListDrawable states = new StateListDrawable();
        
        if (setListener) {
            states.addState(FOCUSED_STATE_SET, createFocusDrawable(position));
            states.addState(SELECTED_STATE_SET, createFocusDrawable(position));
            states.addState(
                PRESSED_ENABLED_STATE_SET, pressedStyle != null 
                    ? createPressedDrawable(position) 
                    : createFocusDrawable(position));
        }
        
        states.addState(ENABLED_STATE_SET, createCornerDrawable(position, attributes));
        
        return states;
    }

    /**
     * Depth-first search that stops at the first VISIBLE child that is either a plain view or a
     * container with a visible descendant. A container with no children, or with only hidden
     * children, yields false.
     */
    private boolean hasVisibleChild(ContainerLayout _cell) {
        boolean visible = false;
        View child = null;
        // check if there are visible views left
        int count = _cell.getChildCount();
        for (int i = 0; i < count; i++) {
            child = _cell.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) visible = true;
            else visible = false;
            
            if (child instanceof ContainerLayout && visible) {
                visible = hasVisibleChild((ContainerLayout)child);
            }
            
            if (visible) break;
        }
        return visible;
    }
    
    /**
     * Applies the shared padding, full-width wrap-height params and focusability. The click
     * listener is set only for untagged or dirty slots, matching the setListener flag used for
     * backgrounds; every item gets the context menu listener.
     */
    private void prepareItem(View widget, WidgetSlot tag) {
        
        widget.setPadding(padding[0], padding[1], padding[2], padding[3]);
        widget.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        widget.setFocusable(true);
        
        if (tag == null || tag.dirty) {
            widget.setOnClickListener(itemClickListener);
        }
        
        widget.setOnCreateContextMenuListener(this);
        
        // toggleSelection, indexOfSelectedItem and updateRowBackgrounds all read this tag, so the
        // selection modes need tagged items.
        if (tag != null) widget.setTag(tag);
    }
    
    /**
     * 
     * @param widget
     *            a widget view to be rendered.
     * @param index
     *            index of view inside the row.
     * @param row
     *            index of row.
     * @param tag
     *            widgetslot for this item.
     * 
     */
    @Override
    public final void addView(
        View widget, int index, int row, WidgetSlot tag) {

        // don't add widgets that have no visible children
        if (!hasVisibleChild((ContainerLayout)widget)) return;
        
        // The widget must be a ContainerLayout, and the target row must already exist, since
        // rows.get fails for a missing row.
        prepareItem(widget, tag);
    
        // add widget view to row
        CellContainer cellContainer = (CellContainer)rows.get(row);
        // Example with a header, dividers and two items (children: header, c0, divider, c1). Index
        // 2 gives offset 5, past the 4 children, so the item is appended at 4 and the divider is
        // inserted at 4 before it. Index 1 gives 3: the item goes before c1, and the divider goes
        // at 4 after it.
        int offset = countViewsBefore(index, cellContainer);
        boolean append = offset > cellContainer.getChildCount();
        if (append) offset--;
        cellContainer.addView(widget, offset);
        if (!append) offset++;

        // The divider goes right after the new item (right before it when appending at the end),
        // and only once the row already holds at least one item, because the cell list is updated
        // further down.
        if (dividersEnabled && cellContainer.cells.size() > 0) {
            DividerView divider = new DividerView(context);
            divider.setOrientation(LinearLayout.VERTICAL);
            divider.setColor(dividerColor);
            divider.setThickness(dividerWidth);
            divider.setFillWidth(true);
            divider.attachToContainer();
            cellContainer.addView(divider.getContainer(), offset);
        }
        
        // update row cell list
        cellContainer.cells.add(index, (ContainerLayout)widget);
        
        // Backgrounds depend on each neighbour's position, so the whole row is recomputed rather
        // than just the new item.
        if (roundedCorners || bottomStyle != null) {
            updateRowBackgrounds(cellContainer);
        }
    }

    /**
     * add widget to end of row with number 'rowIndex', counted from zero.
     * @param widget widget to be added.
     * @param rowIndex rowIndex to add widget to.
     * @param tag widget slot that contains model data for this widget.
     */
    @Override
    public final void addViewAt(View widget, int rowIndex, WidgetSlot tag) {

        // A row index equal to the row count creates a new row. The row is created even when the
        // widget is then skipped for having nothing visible.
        CellContainer row = rowIndex < rows.size() 
                ? (CellContainer)rows.get(rowIndex)
                : null;

        if (row == null) row = addRow(rowIndex);
        
        if (!hasVisibleChild((ContainerLayout)widget)) return;
        
        // When appending, the divider goes after the current last item and before the new one. No
        // backgrounds are computed here, so layoutRows must run afterwards.
        if (dividersEnabled && row.cells.size() > 0) {
            DividerView divider = new DividerView(context);
            divider.setOrientation(LinearLayout.VERTICAL);
            divider.setColor(dividerColor);
            divider.setThickness(dividerWidth);
            divider.setFillWidth(true);
            divider.attachToContainer();
            row.addView(divider.getContainer());
        }
        
        prepareItem(widget, tag);
        row.cells.add((ContainerLayout)widget);
        row.addView(widget);
    }

    @Override
    public final void removeWidget(WidgetStyle attributes) {
        
        // A non-zero style radius replaces the top, bottom, pressed and first radii, discarding
        // border adjustments made by earlier calls to setTopStyle, setBottomStyle, insertWidget or
        // addWidget. cornerRadius restarts from defaultRadius on every call.
        this.baseStyle = attributes;
        
        int borderWidth = 0;
        
        if (attributes != null) {
            borderWidth = attributes.getBorderWidth();
            int attrVal = attributes.getCornerRadius();
            if (attrVal != 0) { 
                topRadius = bottomRadius = pressedRadius = firstRadius = attrVal; 
            }
        }
        
        cornerRadius = defaultRadius - borderWidth/2f;
    }
    
    @Override
    public final void clearSelection() {
        
        // Runs only once; later calls do nothing, so rows or styles changed afterwards need
        // setVisibleFlag or refresh2.
        if (!this.initialized) {
            
            // Custom margins from setWeights take precedence over the ten-unit side inset used for
            // rounded corners.
            if (!customMargins && roundedCorners) {
                this.itemParams.leftMargin  = 10;
                this.itemParams.rightMargin = 10;
            }
            
            this.setLayoutParams(this.itemParams);
            
            layoutRows();
            
            this.initialized = true;
        }
    }

    @Override
    public final View getFocusedView() {
        return this;
    }

    @Override
    public final View getContentView() {
        return focusedItem != null ? focusedItem : null;
    }

    @Override
    public final void show() {
        // Empties the layout: rows, headers, items and the nav bar all leave the hierarchy, and
        // the row and selection bookkeeping is reset. selectedItems is emptied but kept; a later
        // setEnabledState adds the nav bar back.
        super.detachAllViewsFromParent();
        // destroy view hierarchy
        super.removeAllViews();
        
        this.rows.clear();
        if (selectedItems != null) selectedItems.clear();
        lastSelectedItem = null;
        focusedItem = null;
    }

    @Override
    public final void hide() {}
    
    @Override
    public final int[] getBounds() {
        // Returns flat indices across all rows: one element in radio mode, or the checked items in
        // checking order in checkbox mode. Returns null in mode 0, when no radio item is selected,
        // or when there is no selectedItems list.
        int[] selectedIndices = null;
        
        // Radio mode reports the item whose selection holder is the current radio selection.
        if (mode == 1) {
            int index = indexOfSelectedItem();
            
            if (index != -1) {
                selectedIndices = new int[] { index };
            }
        } else if (mode == 2 && selectedItems != null) {
            int size = selectedItems.size();
            selectedIndices = new int[size];
            for (int i = 0; i < size; i++) {
                // indexOfItem gives -1 for a view that is no longer in any row.
                selectedIndices[i] = indexOfItem((View)selectedItems.get(i));
            }
        }
        return selectedIndices;
    }

    /**
     * Counts items across rows in order; with rows of 2 and 3 items, a match at the third item of
     * the second row returns 4.
     */
    private int indexOfSelectedItem() {
        int index = 0;
        for (Iterator r = rows.iterator(); r.hasNext();) {
            CellContainer row = (CellContainer)r.next();
            for (Iterator c = row.cells.iterator(); c.hasNext(); index++) {
                Object tag = ((View)c.next()).getTag();
                if (lastSelectedItem != null && tag instanceof WidgetSlot
                        && ((WidgetSlot)tag).animatorHolder == lastSelectedItem) {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public final View[] getChildViews() {
        // Null whenever selectedItems does not exist, which is outside mode 2 and after cleanup.
        View[] children = null;
        
        if (selectedItems != null) {
            children = new View[selectedItems.size()];
    
            for (int i = 0, count = selectedItems.size(); i < count; i++) {
                children[i] = (View)selectedItems.get(i);
            }
        }

        return children;
    }

    /**
     * Mode 2 relabels and unflags every checked item and empties the list, so selectedItems must
     * exist. Mode 1 does the same for the single radio item and also drops focus. Each holder goes
     * back to selectedLabel with FALSE_BOX.
     */
    public final void resetSelection() {
        
        Iterator i;
        
        if (this.mode == 2) {
            for (i = this.selectedItems.iterator(); i.hasNext();) {
                ImageLoaderView holder = 
                    ((WidgetSlot)((View)i.next()).getTag()).animatorHolder;
                holder.setUrl(this.selectedLabel);
                holder.setTag(FALSE_BOX);
            }
            this.lastSelectedItem = null;
            this.selectedItems.clear();
        } else if (this.mode == 1 && lastSelectedItem != null)  {
            this.lastSelectedItem.setUrl(this.selectedLabel);
            this.lastSelectedItem.setTag(FALSE_BOX);
            this.lastSelectedItem = null; this.focusedItem = null;
        }
    }

    @Override
    public final void setVisibleFlag(boolean visible) {
        // The argument is not used; the call only restyles all rows.
        layoutRows();
    }

    @Override
    public final void addWidget(WidgetStyle attributes) {

        this.firstItemStyle = attributes;
        
        int borderWidth = attributes != null ? attributes.getBorderWidth() : 0;
        
        // firstRadius loses half the border width on every call, so repeated calls keep shrinking
        // it.
        firstRadius -= borderWidth/2f;
    }

    @Override
    public final void setDividers(int width, int color) {
        // Affects only items added afterwards; existing rows keep their current children.
        dividersEnabled = true;
        dividerWidth = width;
        dividerColor = color;
    }
    
    @Override
    public final void addSectionHeader(String label, int rowIndex) {
        // The header is appended as the row's next child and stored as row.cell. countViewsBefore
        // and removeFromRow count it as child 0, so it belongs on the row before any items. Its
        // side padding is the item padding plus 2, and its top and bottom padding is 3.
        TextCell headerCell = new TextCell(this, context);
        headerCell.label.setText(label);
        
        CellContainer row = rowIndex < rows.size() ? (CellContainer)rows.get(rowIndex) : null;
        
        if (row == null) {
            row = addRow(rowIndex);
        }
        
        row.cell = headerCell;
        row.addView(headerCell);
        headerCell.setPadding(this.padding[0] + 2, 3, this.padding[2] + 2, 3);
    }

    @Override
    public final void setMargins(int[] margins) {
        // Adds to the current padding rather than replacing it, and reads four entries. Items
        // prepared earlier keep their padding.
        for (int i = 0; i < 4; i++) {
            this.padding[i] += margins[i];
        }
    }

    /**
     * Removes the item at the given column together with one adjoining divider. A last item takes
     * the divider before it, when it had a predecessor; any other item takes the divider after it,
     * which slides into the same offset. Example with a header, dividers and three items: column 1
     * sits at offset 3, and its divider then moves to 3. Column 2 sits at 5, the last child, with
     * its divider at 4.
     */
    private void removeFromRow(CellContainer row, int column) {
        int offset  = countViewsBefore(column, row);

        if (this.selectedItems != null) {
            // List.remove compares with equals, so removing an unchecked item leaves the list
            // unchanged.
            this.selectedItems.remove(row.getChildAt(offset));
        }
        
        if (offset == row.getChildCount()-1) {
            row.removeViewAt(offset);
            if (dividersEnabled && row.cells.size() > 1) {
                offset--;
                row.removeViewAt(offset);
            }
        } else {
            row.removeViewAt(offset);
            if (dividersEnabled) {
                row.removeViewAt(offset); // divider
            }
        }
        
        // remove(int) removes by position, keeping the cell list aligned with the children just
        // removed.
        row.cells.remove(column);
        
        if (this.roundedCorners || bottomStyle != null) updateRowBackgrounds(row);
        
        // Focus is dropped on any removal, even when another item was removed.
        this.focusedItem = null;
    }

    /**
     * marks the clicked item as focused and toggles its selection state.
     */
    boolean selectItem(View view) {
        // Returns false only when a checkbox item was just unchecked; in mode 0 it returns true
        // without touching selection.
        boolean handled = true;

        // Only one item shows as selected: the previous focus is deselected before the new item is
        // stored.
        if (this.selectable && this.focusedItem != null) {
            this.focusedItem.setSelected(false);
        }
        this.focusedItem = (ContainerLayout)view;

        if (this.mode == 2 || this.mode == 1) {
            handled = toggleSelection(this.focusedItem);
        }

        if (this.selectable) {
            this.focusedItem.setSelected(this.selectable);
            requestItemFocus();
        }

        return handled;
    }

    boolean toggleSelection(View view) {

        // The view's tag must be a WidgetSlot whose animatorHolder carries a Boolean tag. In mode
        // 2 a checked item is unchecked and removed, returning false; in mode 1 a selected item
        // stays selected and returns true. An unselected item becomes selected: in mode 1 the
        // previous radio holder is cleared and replaced, and in mode 2 the item joins
        // selectedItems.
        ContainerLayout holder = (ContainerLayout)view;

        ImageLoaderView animatorHolder = ((WidgetSlot)holder.getTag()).animatorHolder;
        
        if (((Boolean)animatorHolder.getTag()).booleanValue()) {
            if (this.mode == 2) {
                this.lastSelectedItem = null;
                animatorHolder.setUrl(this.selectedLabel);
                animatorHolder.setTag(SegmentedListLayout.FALSE_BOX);
                this.selectedItems.remove(view);
                return false;
            }
        } else {
            animatorHolder.setUrl(this.unselectedLabel);
            animatorHolder.setTag(SegmentedListLayout.TRUE_BOX);
            if (this.mode == 1) {
                if (this.lastSelectedItem != null) {
                    this.lastSelectedItem.setUrl(this.selectedLabel);
                    this.lastSelectedItem.setTag(SegmentedListLayout.FALSE_BOX);
                }
                this.lastSelectedItem = animatorHolder;
                return true;
            }
            // Mode 1 has returned above, so this adds checkbox items; selectedItems comes from
            // setMode(2).
            this.selectedItems.add(holder);
        }
        
        return true;
    }
    
    @Override
    public final void setFocusedItem(View v) {
        // Moves the focus bookkeeping without toggling selection or marking the new item selected.
        if (this.selectable && this.focusedItem != null) {
            this.focusedItem.setSelected(false);
        }
        this.focusedItem = (ContainerLayout)v;
    }
    
    public final void removeItem(int index, int rowIndex) {
        // The column comes first and the row second; rows.get fails for a missing row.
        CellContainer row = (CellContainer)rows.get(rowIndex);
        removeFromRow(row, index);
    }
    
    public final void addContextMenuItem(MenuEntry entry) {
        this.contextMenuItems.add(entry);
    }

    public final void setContextMenuListener(MenuItemClickHandler listener) {
        this.contextMenuListener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        
        boolean handled = false;
        
        if (this.contextMenuListener != null) {
            MenuEntry entry;
            for (Iterator i = this.contextMenuItems.iterator(); i.hasNext();) {
                // Menu ids are the key hash codes set in onCreateContextMenu. The first entry
                // whose hash matches is reported, so entries with equal hashes resolve to the
                // earlier one.
                if (item.getItemId() == (entry = (MenuEntry)i.next()).key.hashCode()) {
                    this.contextMenuListener.onItemSelected(entry);
                    handled = true;
                    break;
                }
            }
        }
        
        return handled;
    }
    
    public final void clearContextMenu() {
        this.contextMenuItems.clear();
    }
    
    @Override
    public final void onCreateContextMenu(
        ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        
        // Clearing first stops entries from repeating when the menu object already holds items.
        menu.clear();
        
        if (!this.contextMenuItems.isEmpty()) {
            
            Drawable icon = null;
            MenuItem menuItem;
            
            for (Iterator j = this.contextMenuItems.iterator(); j.hasNext();) {
                MenuEntry item = (MenuEntry)j.next();
                // Group and order are both 0, so the entries appear in the order they were added.
                menuItem = menu.add(0, item.key.hashCode(), 0, item.title);
                
                icon = WidgetStyle.loadDrawable(item.iconName);
                
                if (icon != null) {
                    menuItem.setIcon(icon);
                }
                
                menuItem.setOnMenuItemClickListener(this);
            }
     
            // Records which item the menu was opened for, and only when entries exist. prepareItem
            // is what registers this listener, so the view is an item container.
            this.focusedItem = (ContainerLayout)view;
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores focus to the remembered item when the layout is attached to a window again.
        if (focusedItem != null && selectable) {
            requestItemFocus();
        }
    }
    
    final void requestItemFocus() {
        // In touch mode, requestFocus succeeds only on views that are focusable in touch mode, so
        // the flag is set just for the request and then cleared.
        focusedItem.setFocusableInTouchMode(true);
        focusedItem.requestFocus();
        focusedItem.setFocusableInTouchMode(false);
    }
    
    @Override
    public final void setFocus() {
        super.setFocusableInTouchMode(true);
        super.requestFocus();
        super.setFocusableInTouchMode(false);
    }
    
    /*
     * 0 - no widget 1 - radiobox 2 - checkbox
     */
    @Override
    public final void setMode(int mode) {
        this.mode = mode;
        // Each call with mode 2 starts a new, empty checked list; the other modes keep whatever
        // list already exists.
        if (mode == 2) { 
            selectedItems = new ArrayList(1);
        }
    }

    @Override
    public final void setTopStyle(WidgetStyle attributes) {
        
        this.topStyle = attributes;
        
        int borderWidth = 0;
        
        if (attributes != null) {
            borderWidth = attributes.getBorderWidth();
        }

        // Half the border width comes off topRadius on every call; for example, a topRadius of 20
        // with a 2px border becomes 19.
        topRadius -= borderWidth/2f;
    }

    public final void setBottomStyle(WidgetStyle attributes) {
        
        this.bottomStyle = attributes;
        
        int borderWidth = 0;
        
        if (attributes != null) {
            borderWidth = attributes.getBorderWidth();
        }

        // Same adjustment for bottomRadius, repeated on every call.
        bottomRadius -= borderWidth/2f;
    }

    @Override
    public final void insertWidget(WidgetStyle attributes) {

        this.pressedStyle = attributes;
        
        int borderWidth = 0;
        
        if (attributes != null) {
            borderWidth = attributes.getBorderWidth();
        }

        // Sets the pressed style and reduces pressedRadius by half its border width on every call.
        pressedRadius -= borderWidth/2f;
    }

    /**
     * Returns the flat index of the view across all rows, or -1 when it is absent; with rows of 2
     * and 3 items, the second item of row two is at 3.
     */
    final int indexOfItem(View view) {
        int index = 0;
        
        for (Iterator r = rows.iterator(); r.hasNext();) {
            CellContainer row = (CellContainer)r.next();
            int columnIndex = row.cells.indexOf(view);
            if (columnIndex != -1) {
                return index + columnIndex;
            } else {
                index += row.cells.size();
            }
        }

        return -1;
    }

    @Override
    public final int getChildCount2() {
        // Reports the focused item's flat index, or -1 when nothing is focused.
        return focusedItem == null ? -1 : indexOfItem(focusedItem);
    }
    
    /*
     * clears previous selections and sets new selection indices.
     */
    @Override
    public final void setBounds(int[] indexList) {

        // Mode 0 ignores the list. Mode 2 clears all checks first; mode 1 relies on
        // toggleSelection to clear the previous radio item.
        if (mode != 0) {

            View viewToSelect = null;
            
            if (mode == 2) this.resetSelection();

            // Each index is a flat position: with rows of 2 and 3 items, index 3 skips the first
            // row (leaving 1) and picks the second item of row two. Indices beyond the total
            // select nothing. In mode 2, a repeated index checks the item and then unchecks it.
            for (int possibleError = 0; possibleError < indexList.length; possibleError++) {
                int index = indexList[possibleError];

                for (Iterator i = this.rows.iterator(); i.hasNext();) {

                    CellContainer row = (CellContainer)i.next();
                    int rowSize = row.cells.size();

                    // index is in this row
                    if (index < rowSize) {
                        viewToSelect = (View)row.cells.get(index); //column
                        break;
                    }

                    index -= (rowSize);
                }
                
                if (viewToSelect != null) {
                    toggleSelection(viewToSelect);
                    
                    if (this.mode == 1) {
                        this.focusedItem = (ContainerLayout)viewToSelect;
                    }
                    
                    viewToSelect = null;
                }
            }
        }
    }

    @Override
    public final void setSelectedIndex(int index) {
        // The value goes straight to setVisibility, so it is read as a View visibility constant,
        // not an item position.
        super.setVisibility(index);
    }
    
    /**
     * Read by clearSelection's first run, by layoutRows, and by every add and remove.
     */
    public final void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public final void setSelectionEnabled(boolean selectable) {
        this.selectable = selectable;
    }
    
    /**
     * add list listener
     */
    @Override
    public final void setWidgetListener(IndexSelectedCallback listener) {
        this.selectionListener = listener;
    }

    @Override
    public final void setEnabledState(boolean enablePrev, boolean enableNext) {
        
        // The nav bar is built once, on the first call, and added after the rows; later calls
        // toggle the visibility of the buttons and add the bar again if it was removed.
        if (navBar == null) {

            // create and add nav bars subviews
            navBar = new LinearLayout(context);
            // The bar's right gravity puts the buttons at the right edge, and the bar is added
            // after the existing rows.
            navBar.setGravity(Gravity.RIGHT);
    
            // Both buttons share navClickListener, and each starts either visible or GONE
            // according to its flag.
            if (prevButton == null) {
                prevButton = new Button(context);
                prevButton.setText("Prev");
                prevButton.setOnClickListener(navClickListener);
                navBar.addView(prevButton);
                prevButton.setVisibility(enablePrev ? View.VISIBLE 
                        : View.GONE);
            }
    
            if (nextButton == null) {
                nextButton = new Button(context);
                nextButton.setText("Next");
                nextButton.setOnClickListener(navClickListener);
                navBar.addView(nextButton);
                nextButton.setVisibility(enableNext ? View.VISIBLE 
                    : View.GONE);
            }

            super.addView(navBar);
        } else {
            // show removes the bar along with everything else, so it is re-added at the end of the
            // current children.
            if (navBar.getParent() == null) super.addView(navBar);
            prevButton.setVisibility(enablePrev ? View.VISIBLE : View.GONE);
            nextButton.setVisibility(enableNext ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setTouchable(boolean enable) {
        // Affects only the Next button, and only after setEnabledState has built it.
        if (this.nextButton != null) {
            this.nextButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public final void setPrevButtonVisible(boolean enable) {
        if (this.prevButton != null) {
            this.prevButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setNavigationListener(StripEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public final void setTitle2(String title) {
        this.unselectedLabel = title;
    }

    @Override
    public final void setDescription(String title) {
       this.selectedLabel = title;
    }

    @Override
    public final void setWeights(int[] margins) {
        // position margins array in fixed positions
        // and override default layout parameters.
        this.customMargins          = true;
        // Entries are left, top, right and bottom. They take effect only when set before
        // clearSelection's first run, which applies itemParams to this layout.
        this.itemParams.leftMargin   = margins[0];
        this.itemParams.topMargin    = margins[1];
        this.itemParams.rightMargin  = margins[2];
        this.itemParams.bottomMargin = margins[3];
    }

    @Override
    public final void setSpacing(int index) {
        
        // -1 clears focus and selection from the focused item, but only when selection is enabled;
        // other negative values do nothing.
        if (index == -1 && selectable && focusedItem != null) {
            focusedItem.setSelected(false);
            focusedItem.clearFocus();
            focusedItem = null;
        } else if (index >= 0) {

            // A non-negative flat index is found by subtracting each row's size in turn; past the
            // last item nothing changes. The chosen item gets focus even when selection is
            // disabled.
            for (Iterator r = rows.iterator(); r.hasNext();) {

                CellContainer row = (CellContainer)r.next();
                int rowSize = row.cells.size();

                // index is in this row
                if (index < rowSize) {
                    if (focusedItem != null) focusedItem.setSelected(false);
                    focusedItem = (ContainerLayout)row.cells.get(index); //column
                    if (selectable) {
                        focusedItem.setSelected(selectable);
                    }
                    requestItemFocus();
                    break;
                } else {
                    index -= (rowSize);
                }
                
            }
        }
    }

    @Override
    public final void cleanup() {
        
        // Releases item slots, clears row and header backgrounds and drops the selection state,
        // then show empties the hierarchy. Because selectedItems becomes null, checkbox mode needs
        // setMode(2) again before anything is selected.
        lastSelectedItem = null;
        Object tag;
        LinearLayout holder;
        
        for (int i = 0, count = getChildCount(); i < count; i++) {
            
            // Every direct child, rows and nav bar alike, is cast to LinearLayout. Only children
            // that carry a tag have the slot on their first child cleaned up.
            holder = (LinearLayout) this.getChildAt(i);
            
            if (holder.getTag() != null) {
                tag = holder.getChildAt(0).getTag();
                if (tag instanceof WidgetSlot) {
                    ((WidgetSlot)tag).cleanup();
                }
            }
            
        }
        
        for (Iterator i = rows.iterator(); i.hasNext();) {
            
            CellContainer row = (CellContainer)i.next();
            row.setBackgroundDrawable(null);
            
            if (row.cell != null) {
                row.cell.setBackgroundDrawable(null);
            }
        }
        
        if (selectedItems != null) selectedItems.clear();
        selectedItems = null;
        
        lastSelectedItem = null;
        focusedItem   = null;
        
        this.show();
    }

    @Override
    public final void refresh2() {
        // Restyles every row with the current styles and radii.
        layoutRows();
    }
}
