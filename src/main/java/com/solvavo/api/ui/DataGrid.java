/*
 * A table widget that keeps a header GridSection at child position 0 and CellGroup rows below it,
 * holding each row's rowIndex equal to its list position. Separator lines are made by two static
 * helpers and registered in sections, so later color and line style changes reach every line
 * already built. Row selection works in mode 1 (one selectedRow) or mode 2 (selectedRows), and a
 * row's updatesPaused flag marks it as highlighted with the secondary background. Size and margin
 * setters collect values into layoutParams, which ensureLayout applies once. Padding keeps an
 * unscaled copy, so setScalePercent can recompute it and push it to all cells.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;
import app.animation.PaddedDrawable;
import app.animation.TouchListener;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class DataGrid extends TableLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ScalableView, BrowserSizeProvider {

    /**
     * Separator views from the static helpers, created lazily; setFillColor and setLineStyle
     * restyle them, and cleanup drops the list.
     */
    ArrayList sections;
    /**
     * Last selected row container; its tag holds the row's CellGroup, from which getSelectedIndex
     * reads rowIndex.
     */
    LinearLayout selectedRow;
    /**
     * Row containers selected in mode 2, in the order they were selected; only
     * setSelectionMode(true) creates this list.
     */
    ArrayList selectedRows;
    WidgetStyle headerSkin;
    private GridSection header;
    WidgetStyle rowSkin;
    WidgetStyle oddRowSkin;
    Context context;
    /**
     * Selection drawables, rebuilt by setSelectionSkin from the selection skin or the default
     * constant.
     */
    Drawable evenBackground;
    Drawable oddBackground;
    /**
     * Current cell padding as left, top, right, bottom, possibly scaled; paddingRect holds the
     * values as given to setPadding.
     */
    int[] padding;
    private Rect paddingRect;
    private int scalePercent;
    ClickFocusListener clickFocusListener;
    private Vector menuEntries;
    private MenuItemClickHandler dataSource;
    private ArrayList rows;
    /**
     * Selection mode: 1 is a single row, 2 is multiple rows.
     */
    int mode;
    /**
     * Collected by the size, weight, gravity and margin setters and applied to the grid by
     * ensureLayout.
     */
    private TableLayout.LayoutParams layoutParams;
    private boolean layoutApplied;
    /**
     * 0 draws solid separators, 1 dotted; set by setLineStyle.
     */
    int lineStyle;
    private boolean interactive;
    View.OnClickListener clickListener;
    TouchListener touchHandler;
    /**
     * Separator color; 0 makes newly built separators use the default constant instead.
     */
    int fillColor;

    public DataGrid(Context context) {
    	super(context);
        this.headerSkin = null;
        this.rowSkin = null;
        this.oddRowSkin = null;
        this.evenBackground = null;
        this.oddBackground = null;
        this.padding = new int[]{0, 0, 0, 0};
        this.paddingRect = null;
        this.menuEntries = new Vector();
        this.dataSource = null;
        this.rows = new ArrayList();
        // Starts in single selection, so selectedRows stays null until setSelectionMode(true).
        this.mode = 1;
        this.layoutApplied = false;
        this.lineStyle = 0;
        this.interactive = false;
        this.context = context;
        this.clickFocusListener = new ClickFocusListener(this, (byte)0);
        this.setOnCreateContextMenuListener(this);
        // -2 is WRAP_CONTENT for both dimensions until setMatchWidth, setMatchHeight or setWeight
        // change them.
        this.layoutParams = new TableLayout.LayoutParams(-2, -2);
        this.evenBackground = new PaddedDrawable(-7829368);
        this.oddBackground = new PaddedDrawable(-7829368);
    }

    // Creates a horizontal separator line registered with the grid
    static View access$1000(DataGrid grid) {
        DividerView line = new DividerView(grid.context);
        // Registering the line lets setFillColor and setLineStyle restyle it after it is built.
        if(grid.sections == null) {
            grid.sections = new ArrayList();
        }

        grid.sections.add(line);
        line.setOrientation(1);
        // A fill color of 0 falls back to the same default constant used for the selection
        // drawables.
        line.setColor(grid.fillColor == 0 ? -7829368 : grid.fillColor);
        line.setThickness(1);
        line.setDashed(grid.lineStyle);
        // Only horizontal lines are stretched to the full width; the vertical helper leaves this
        // unset.
        line.setFillWidth(true);
        line.attachToContainer();
        return line.getContainer();
    }

    // Creates a vertical separator line registered with the grid
    static View access$1300(DataGrid grid, int index) {
        DividerView line = new DividerView(grid.context);
        if(grid.sections == null) {
            grid.sections = new ArrayList();
        }

        grid.sections.add(line);
        line.setOrientation(2);
        line.setColor(grid.fillColor == 0 ? -7829368 : grid.fillColor);
        line.setThickness(1);
        line.setDashed(grid.lineStyle);
        line.attachToContainer();
        return line.getContainer();
    }

    // Toggles the selection state of the tapped row view
    static void access$1700(DataGrid grid, View view) {
        // The row's updatesPaused flag is what marks it as highlighted here.
        CellGroup row = (CellGroup)view.getTag();
        // Tapping a highlighted row deselects it only in mode 2; in mode 1 a second tap on the
        // same row changes nothing.
        if(row.updatesPaused) {
            if(grid.mode == 2) {
                grid.selectedRows.remove(view);
                row.applySkin();
                row.updatesPaused = false;
                grid.selectedRow = (LinearLayout)view;
            }
        } else {
            if(grid.mode == 2) {
                grid.selectedRows.add((LinearLayout)view);
            } else if(grid.selectedRow != null) {
                CellGroup previous = (CellGroup)grid.selectedRow.getTag();
                previous.updatesPaused = false;
                previous.applySkin();
            }

            // Example: in mode 1, tapping row 2 and then row 4 restores row 2's skin and leaves
            // only row 4 highlighted.
            grid.selectedRow = (LinearLayout)view;
            row.applySecondaryBackground();
            row.updatesPaused = true;
        }
    }

    /**
     * Walks from the last row down to start and sets each rowIndex to its list position. With an
     * odd-row skin, each row drops its cached background and reapplies its skin, because its
     * parity can change: removing row 1 of 4 turns rows 2 and 3 into rows 1 and 2.
     */
    private void reindexRowsFrom(int start) {
        for(int index = this.rows.size() - 1; index >= start; --index) {
            CellGroup row = (CellGroup)this.rows.get(index);
            row.rowIndex=index;
            if(this.oddRowSkin != null) {
                row.background = null;
                row.applySkin();
            }
        }

    }

    public static void noop() {
    }

    /**
     * Restores the normal skin on every highlighted row and empties the selection. addRow,
     * insertRow and removeRow call this first, and it must run while mode still holds the old
     * value, as setSelectionMode does.
     */
    private void clearSelection() {
        Iterator iterator;
        if(this.mode == 1) {
            if(this.selectedRow != null) {
                CellGroup row = (CellGroup)this.selectedRow.getTag();
                row.applySkin();
                row.updatesPaused=false;
                this.selectedRow = null;
            }
        } else {
            this.selectedRow = null;
            iterator = this.selectedRows.iterator();

            while(iterator.hasNext()) {
                CellGroup row = (CellGroup)((LinearLayout)iterator.next()).getTag();
                row.applySkin();
                row.updatesPaused=false;
            }

            this.selectedRows.clear();
        }

    }

    public final void setMatchHeight(boolean match) {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; the value sits in layoutParams until
        // ensureLayout applies it.
        this.layoutParams.height = match?-1: -2;
    }

    @Override
    public final void setScalable(boolean interactive_) {
        this.interactive = interactive_;
    }

    public final void setCellGravity(int gravity) {
        this.layoutParams.gravity = gravity;
    }

    /**
     * Sets the grid's own gravity and the gravity of every StyledTextView cell in the rows present
     * now.
     */
    public final void setContentGravity(int gravity) {
        this.setGravity(gravity);
        if(this.rows != null) {
            Iterator rowIterator = this.rows.iterator();

            while(rowIterator.hasNext()) {
                Object item = rowIterator.next();
                if(((CellGroup)item).cellViews != null) {
                    Iterator cellIterator = ((CellGroup)item).cellViews.values().iterator();

                    while(cellIterator.hasNext()) {
                        item = cellIterator.next();
                        if(item instanceof StyledTextView) {
                            ((StyledTextView)item).setGravity(gravity);
                        }
                    }
                }
            }
        }

    }

    public final void applyVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Copies text for each key present in source, plus the row skin and the cell skins, into the
     * row already at index; keys missing from source keep their old text.
     */
    public final void replaceRow(int index, CellGroup source) {
        CellGroup target = (CellGroup)this.rows.get(index);
        Iterator keyIterator = source.values.keySet().iterator();

        Object key;
        while(keyIterator.hasNext()) {
            key = keyIterator.next();
            target.setCellText((String)key, (String)source.values.get(key));
        }

        target.skin = source.skin;
        target.background = null;
        keyIterator = source.cellSkins.keySet().iterator();

        while(keyIterator.hasNext()) {
            key = keyIterator.next();
            target.setCellSkin((String)key, (WidgetStyle)source.cellSkins.get(key));
        }

        // A highlighted row keeps its highlight and gets the new skin only when it is deselected.
        if(!target.updatesPaused) {
            target.applySkin();
        }

    }

    public final void setCellSkin(int index, String key, WidgetStyle skin) {
        ((CellGroup)this.rows.get(index)).setCellSkin(key, skin);
    }

    public final void setCellText(int index, String key, String text) {
        ((CellGroup)this.rows.get(index)).setCellText(key, text);
    }

    /**
     * The header view takes child position 0, which is why insertRow places row views at index +
     * 1.
     */
    public final void setHeader(GridSection section) {
        this.header = section;
        this.addView(this.header.buildView(), 0);
    }

    /**
     * The row's index is the old row count, and its view goes after every existing child.
     */
    public final void addRow(CellGroup row) {
        this.clearSelection();
        int rowIndex = this.rows.size();
        row.rowIndex = rowIndex;
        this.rows.add(row);
        this.addView(row.buildView());
    }

    public final void insertRow(CellGroup row, int index) {
        // An index outside 0..size is ignored without error; an index equal to size appends the
        // row.
        if(index >= 0 && index <= this.rows.size()) {
            this.clearSelection();
            row.rowIndex = index;
            this.rows.add(index, row);
            this.reindexRowsFrom(index + 1);
            // The header occupies child position 0, so inserting at 0 puts the view at child 1,
            // just below the header.
            this.addView(row.buildView(), index + 1);
        }

    }

    public final void removeRow(int index) {
        this.clearSelection();
        // An index out of range throws from ArrayList.remove after the selection has already been
        // cleared.
        CellGroup row = (CellGroup)this.rows.remove(index);
        this.reindexRowsFrom(index);
        this.removeView(row.buildView());
    }

    /**
     * Existing separators take the color as given, even 0, while separators built later treat 0 as
     * the default.
     */
    public final void setFillColor(int color) {
        this.fillColor = color;
        Iterator iterator;
        DividerView line;
        if(this.sections != null) {
            iterator = this.sections.iterator();

            while(iterator.hasNext()) {
                line = (DividerView)iterator.next();
                line.setColor(color);
            }
        }

    }

    /**
     * Any string other than "dotted" selects solid lines, and a null style throws a
     * NullPointerException on equals.
     */
    public final void setLineStyle(String style) {
        byte dashed = 0;
        if(style.equals("dotted")) {
            this.lineStyle = 1;
        } else {
            this.lineStyle = 0;
        }

        Iterator iterator;
        if(this.sections != null) {
            iterator = this.sections.iterator();

            while(iterator.hasNext()) {
                DividerView line = (DividerView)iterator.next();
                if(this.lineStyle == 1) {
                    dashed = 1;
                }

                line.setDashed(dashed);
            }
        }

    }

    @Override
    public final void setScalePercent(int scale) {
        // Padding is recomputed from the unscaled paddingRect with integer division: left 15 at
        // 150 percent gives 22. Without a prior setPadding, the current padding is reapplied
        // unchanged.
        this.scalePercent = scale;
        int left;
        int top;
        int right;
        int bottom;
        if(this.paddingRect != null) {
            left = this.paddingRect.left;
            top = this.paddingRect.top;
            right = this.paddingRect.right;
            bottom = this.paddingRect.bottom;
            this.padding[0] = left * scale / 100;
            this.padding[1] = top * scale / 100;
            this.padding[2] = right * scale / 100;
            this.padding[3] = bottom * scale / 100;
        }

        this.applyPaddingToCells();
    }

    public final void setSelectionMode(boolean multiple) {
        byte selectionMode = 1;
        if(multiple) {
            selectionMode = 2;
        }

        // clearSelection runs before mode changes, so it clears the selection kept in the old
        // mode.
        if(this.mode != selectionMode) {
            this.clearSelection();
        }

        this.mode = selectionMode;
        // Mode 2 creates its list when none exists; a mode switch leaves it empty.
        if(this.mode == 2 && this.selectedRows == null) {
            this.selectedRows = new ArrayList();
        }

    }

    /**
     * Acts only in mode 2 and empties selectedRows first. Select highlights every row and records
     * its container; deselect restores each row's skin.
     */
    public final void selectAllRows(boolean select) {
        Iterator iterator;
        CellGroup row;

        if(this.mode == 2) {
            this.selectedRows.clear();
            if(select) {
                iterator = this.rows.iterator();

                while(iterator.hasNext()) {
                    row = (CellGroup)iterator.next();
                    row.applySecondaryBackground();
                    row.updatesPaused=true;
                    this.selectedRows.add(row.container);
                }
            } else {
                iterator = this.rows.iterator();

                while(iterator.hasNext()) {
                    row = (CellGroup)iterator.next();
                    row.applySkin();
                    row.updatesPaused=false;
                }
            }
        }

    }

    /**
     * Reads four entries in left, top, right, bottom order; they take effect when ensureLayout
     * applies layoutParams.
     */
    public final void setMargins(int[] margins) {
        this.layoutParams.leftMargin = margins[0];
        this.layoutParams.topMargin = margins[1];
        this.layoutParams.rightMargin = margins[2];
        this.layoutParams.bottomMargin = margins[3];
    }

    /**
     * Stores the values both as current padding and as the base for scaling; cells change only
     * when applyPaddingToCells or setScalePercent runs.
     */
    public final void setPadding(int[] values) {
        for(int index = 0; index < 4; ++index) {
            this.padding[index] = values[index];
        }

        this.paddingRect = new Rect();
        this.paddingRect.left = values[0];
        this.paddingRect.top = values[1];
        this.paddingRect.right = values[2];
        this.paddingRect.bottom = values[3];
    }

    /**
     * Releases row resources, the selection, background, separator list and touch handler;
     * selectedRows stays null until setSelectionMode(true) recreates it.
     */
    public final void cleanup() {
        Iterator iterator = this.rows.iterator();

        while(iterator.hasNext()) {
            ((CellGroup)iterator.next()).cleanup();
        }

        this.selectedRow = null;
        if(this.selectedRows != null) {
            this.selectedRows.clear();
            this.selectedRows = null;
        }

        this.setBackgroundDrawable((Drawable)null);
        if(this.sections != null) {
            this.sections.clear();
        }
        this.sections = null;
        this.touchHandler = null;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // A disabled grid consumes key events, so no child receives them.
        return this.isEnabled()?super.dispatchKeyEvent(event):true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // The touch handler sees each event before normal dispatch, and its result does not change
        // the return value.
        if(this.isEnabled()) {
            if(this.touchHandler != null) {
                this.touchHandler.handleTouch(event);
            }

            return super.dispatchTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * Applies the collected params only on the first call; later calls do nothing.
     */
    public final void ensureLayout() {
        if(!this.layoutApplied) {
            this.setLayoutParams(this.layoutParams);
            // On SDK version 4 or lower, a TextView with GONE visibility is added as an extra
            // child.
            if(KonyMain.mSDKVersion <= 4) {
                TextView placeholder = new TextView(this.context);
                this.addView(placeholder);
                placeholder.setVisibility(8);
            }

            this.layoutApplied = true;
        }

    }

    /**
     * Returns the rowIndex of each selected row in selection order; it returns null, never an
     * empty array, in mode 1 or when nothing is selected.
     */
    public final int[] getSelectedIndices() {
        if(this.mode == 2) {
            int count = this.selectedRows.size();
            if(count == 0) {
                return null;
            } else {
                int[] indices = new int[count];

                for(int index = 0; index < count; ++index) {
                    indices[index] = ((CellGroup)((LinearLayout)this.selectedRows.get(index)).getTag()).rowIndex;
                }

                return indices;
            }
        } else {
            return null;
        }
    }

    public final int getSelectedIndex() {
        // -1 means no row is selected.
        return this.selectedRow == null ? -1 : ((CellGroup)this.selectedRow.getTag()).rowIndex;
    }

    @Override
    public final void reapplyScale() {
        // Recomputes and reapplies padding from the last scale, for example after setPadding
        // changed the base values.
        this.setScalePercent(this.scalePercent);
    }

    @Override
    public final boolean isFocusRequested() {
        return this.interactive;
    }

    @Override
    public final long getDefaultWidth() {
    	 // Default size comes from configuration keys rather than from the grid's content.
    	 return ConfigReader.getLong("DataGridWidth");
    }

    @Override
    public final long getDefaultHeight() {
    	 return ConfigReader.getLong("DataGridHeight");
    }

    public final void reapplyLayoutParams() {
        // Setting the same params again makes the view request a new layout; nothing happens
        // before params exist.
        ViewGroup.LayoutParams currentParams = this.getLayoutParams();
        if(currentParams != null) {
            this.setLayoutParams(currentParams);
        }

    }

    public final int getRowCount() {
        return this.rows.size();
    }

    /**
     * Sets padding directly on every row cell view. Each header cell gets a padding rect and then
     * rebuilds its background.
     */
    public final void applyPaddingToCells() {
        Iterator rowIterator;
        Iterator cellIterator;
        if(this.rows != null) {
            rowIterator = this.rows.iterator();

            while(rowIterator.hasNext()) {
                CellGroup row = (CellGroup)rowIterator.next();
                if(row.cellViews != null) {
                    cellIterator = row.cellViews.values().iterator();

                    while(cellIterator.hasNext()) {
                        View cell = (View)cellIterator.next();
                        cell.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
                    }
                }
            }

            if(this.header != null) {
                Iterator headerIterator = this.header.cells.iterator();

                while(headerIterator.hasNext()) {
                    StyledTextView headerCell = (StyledTextView)headerIterator.next();
                    headerCell.setPaddingRect(new int[]{this.padding[0], this.padding[1], this.padding[2], this.padding[3]});
                    headerCell.applyBackground();
                }
            }
        }

    }

    /**
     * Removes every child, the header included, then adds the header back at position 0; setHeader
     * must have run first. Separators stay registered in sections.
     */
    public final void resetRows() {
        this.rows.clear();
        this.removeAllViews();
        this.selectedRow = null;
        if(this.selectedRows != null) {
            this.selectedRows.clear();
        }

        this.addView(this.header.buildView(), 0);
    }

    public final void setOddRowSkin(WidgetStyle skin) {
        // Visits only odd positions 1, 3, 5 and so on, so 5 rows means rows 1 and 3. A row with
        // its own skin or a highlight loses its cached background but keeps its current look.
        if(this.oddRowSkin != skin) {
            this.oddRowSkin = skin;
            int count = this.rows.size();

            for(int index = 1; index < count; index += 2) {
                CellGroup row = (CellGroup)this.rows.get(index);
                row.background = null;
                if(row.skin == null && !row.updatesPaused) {
                    row.applySkin();
                }
            }

        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds one item per entry in order, with an icon only when its drawable loads, and routes
        // item clicks to this grid.
        if(!this.menuEntries.isEmpty()) {
            for(int index = 0; index < this.menuEntries.size(); ++index) {
                MenuEntry entry = (MenuEntry)this.menuEntries.elementAt(index);
                MenuItem item = menu.add(entry.title);
                Drawable icon = WidgetStyle.loadDrawable(entry.iconName);
                if(icon != null) {
                    item.setIcon(icon);
                }

                item.setOnMenuItemClickListener(this);
            }
        }

    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the click unconsumed, so Android's menu handling continues.
        return false;
    }

    /**
     * The selection skin is kept in headerSkin. A change rebuilds both selection drawables and
     * redraws every highlighted row with them.
     */
    public final void setSelectionSkin(WidgetStyle skin) {
        if(this.headerSkin != skin) {
            this.headerSkin = skin;
            Iterator iterator;
            if(skin != null) {
                this.evenBackground = skin.createBackgroundDrawable();
                this.oddBackground = skin.createBackgroundDrawable();
            } else {
                this.evenBackground = new PaddedDrawable(-7829368);
                this.oddBackground = new PaddedDrawable(-7829368);
            }

            if(this.mode == 2) {
                if(this.selectedRows != null) {
                    iterator = this.selectedRows.iterator();

                    while(iterator.hasNext()) {
                        CellGroup row = (CellGroup)((LinearLayout)iterator.next()).getTag();
                        if(row.updatesPaused) {
                            row.applySecondaryBackground();
                        }
                    }
                }
            } else if(this.selectedRow != null) {
                ((CellGroup)this.selectedRow.getTag()).applySecondaryBackground();
            }
        }

    }

    public final void setHeight(int height) {
        // Needs layout params already set, for example by ensureLayout. Each cell gets the height
        // divided by the row count, so 300 over 3 rows gives 100; the loop runs only when rows
        // exist, so the count is never zero.
        this.getLayoutParams().height = height;
        Iterator rowIterator = this.rows.iterator();

        while(rowIterator.hasNext()) {
            Object item = rowIterator.next();
            if(((CellGroup)item).cellViews != null) {
                Iterator cellIterator = ((CellGroup)item).cellViews.values().iterator();

                while(cellIterator.hasNext()) {
                    item = cellIterator.next();
                    if(item instanceof StyledTextView) {
                        ((StyledTextView)item).setHeight(height/this.rows.size());
                    }
                }
            }
        }

    }

    /**
     * A width of 0 with a weight lets a LinearLayout parent share space by weight.
     */
    public final void setWeight(float weight) {
        this.layoutParams.width = 0;
        this.layoutParams.weight = weight;
    }

    public final void setWidth(int width) {
        // Needs layout params already set; only rows with cells enter the loop, so the cell count
        // used as divisor is never zero.
        this.getLayoutParams().width = width;
        Iterator rowIterator = this.rows.iterator();

        while(rowIterator.hasNext()) {
            CellGroup row = (CellGroup)rowIterator.next();
            if(row.cellViews != null) {
                Iterator cellIterator = row.cellViews.values().iterator();

                while(cellIterator.hasNext()) {
                    Object cell = cellIterator.next();
                    // Calls setWidth with a share of the width, e.g. 400 across 4 cells gives 100
                    // each.
                    if(cell instanceof StyledTextView) {
                        ((StyledTextView)cell).setWidth(width/row.cellViews.size());
                    }
                }
            }
        }

    }

    /**
     * Rows with their own skin or a highlight keep their look; every other row is redrawn with the
     * new skin.
     */
    public final void setRowSkin(WidgetStyle skin) {
        if(this.rowSkin != skin) {
            this.rowSkin = skin;
            Iterator iterator = this.rows.iterator();

            while(iterator.hasNext()) {
                CellGroup row = (CellGroup)iterator.next();
                row.background = null;
                if(row.skin == null && !row.updatesPaused) {
                    row.applySkin();
                }
            }

        }
    }

    public final void setMatchWidth(boolean match) {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, applied later by ensureLayout.
        this.layoutParams.width = match?-1: -2;
    }
}
