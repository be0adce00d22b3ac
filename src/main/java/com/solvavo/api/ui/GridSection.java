/*
 * Builds and styles the header row of a DataGrid from a list of ColumnInfo entries. buildView
 * creates, once, a vertical container: a top separator, a horizontal row of header cells between
 * vertical separators, and a bottom separator. The separators come from the grid's static helpers,
 * so the grid's color and line style changes reach them. The skin sets the row background and the
 * cell text style, and columns with a click handler share one ColumnClickListener that reads the
 * ColumnInfo from the cell's tag. Columns must be added before buildView, since the built
 * container is cached.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Iterator;

public final class GridSection {

    /**
     * Built on the first buildView and returned on every later call until cleanup.
     */
    private LinearLayout container;
    private ContainerLayout headerRow;
    private View topSeparator;
    private View bottomSeparator;
    private DataGrid table;
    /**
     * Recorded even before building, and buildView applies it.
     */
    private boolean visible;
    private WidgetStyle skin;
    protected ArrayList columns;
    /**
     * Header cells in column order; DataGrid.applyPaddingToCells pads them.
     */
    ArrayList cells;
    /**
     * Shared by every clickable column and created only when the first one is built.
     */
    private ColumnClickListener columnClickListener;

    public GridSection(DataGrid grid) {
        this.table = grid;
        this.visible = true;
        this.skin = null;
        this.columns = new ArrayList();
        this.cells = new ArrayList();
        this.columnClickListener = null;
    }

    /**
     * Does nothing before buildView. With no skin, the row gets no background and the cells get
     * the default text style.
     */
    private void applySkin() {
        if(this.headerRow != null) {
            Drawable background = null;
            if(this.skin != null) {
                background = this.skin.createBackgroundDrawable();
            }

            this.headerRow.setBackgroundDrawable(background);
            Iterator cellIterator = this.cells.iterator();

            while(cellIterator.hasNext()) {
                StyledTextView cell = (StyledTextView)cellIterator.next();
                if(this.skin != null) {
                    this.skin.applyColorStyle(cell);
                } else {
                    WidgetStyle.applyDefaultTextStyle(cell);
                }
            }

        }
    }

    /**
     * contains relies on ColumnInfo's equals, which is not overridden, so only the same instance
     * twice is rejected; two objects with the same name are both accepted.
     */
    public final void addColumn(ColumnInfo column) {
        if(this.columns.contains(column)) {
            throw new RuntimeException("Column already exists : " + column.columnName);
        } else {
            this.columns.add(column);
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        if(this.container != null) {
            byte visibility = 0;
            // Only the top separator and the header row hide, while the bottom separator stays; 0
            // is VISIBLE and 8 is GONE.
            this.topSeparator.setVisibility(visible?visibility:8);
            if(!visible) {
                visibility = 8;
            }

            this.headerRow.setVisibility(visibility);
        }

    }

    /**
     * Also clears cells and columns, leaving them null.
     */
    public final void cleanup() {
        if(this.cells != null) {
            this.cells.clear();
            this.cells = null;
        }

        if(this.headerRow != null) {
            this.headerRow.cleanup();
            this.headerRow = null;
        }

        if(this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        if(this.columns != null) {
            this.columns.clear();
            this.columns = null;
        }

        this.topSeparator = null;
        this.bottomSeparator = null;
    }

    protected final View buildView() {
        if(this.container != null) {
            return this.container;
        } else {
            this.container = new LinearLayout(this.table.context);
            this.container.setOrientation(1);
            // The top-to-bottom order is a horizontal separator, the header row, then another
            // horizontal separator.
            this.topSeparator = DataGrid.access$1000(this.table);
            this.container.addView(this.topSeparator);
            this.headerRow = new ContainerLayout(this.table.context);
            LinearLayout.LayoutParams headerParams = new TableLayout.LayoutParams(-2, -2);
            headerParams.weight = 1.0F;
            this.headerRow.setLayoutParams(headerParams);
            // A leading vertical separator, then one after each cell, so 3 columns give 4 vertical
            // separators.
            this.headerRow.addChildView(DataGrid.access$1300(this.table, 3));

            for(int index = 0; index < this.columns.size(); ++index) {
                ColumnInfo column = (ColumnInfo)this.columns.get(index);
                StyledTextView cell = new StyledTextView(this.table.context);
                cell.setWeight(column.getWeight());
                // Header text comes from dataKey; columnName only goes to the click handler.
                cell.setSkinnedText(column.dataKey);
                cell.setContainerGravity(column.getGravity());
                cell.setGravity(column.getGravity());
                // Copies the grid's padding as it is at build time.
                cell.setPaddingRect(new int[]{this.table.padding[0], this.table.padding[1], this.table.padding[2], this.table.padding[3]});
                cell.attachToContainer();
                this.cells.add(cell);
                View cellView = cell.getContainer();
                if(column.clickHandler != null) {
                    if(this.columnClickListener == null) {
                        this.columnClickListener = new ColumnClickListener(this);
                    }

                    cellView.setOnClickListener(this.columnClickListener);
                    // The tag carries the column, so the shared listener can find its handler and
                    // name.
                    cellView.setTag(column);
                }

                this.headerRow.addChildView(cellView);
                this.headerRow.addChildView(DataGrid.access$1300(this.table, 17));
            }

            this.headerRow.applyLayout();
            // Skin is applied now, because applySkin skips work while headerRow is null.
            this.applySkin();
            this.container.addView(this.headerRow, headerParams);
            this.bottomSeparator = DataGrid.access$1000(this.table);
            this.container.addView(this.bottomSeparator);
            // Applies a hidden state that was set before the view existed.
            if(!this.visible) {
                this.topSeparator.setVisibility(8);
                this.headerRow.setVisibility(8);
            }

            return this.container;
        }
    }

    public final void setSkin(WidgetStyle skin) {
        if(this.skin != skin) {
            this.skin = skin;
            this.applySkin();
        }
    }
}
