/*
 * Holds one grid row: its cell values, its per-column skins and, once built, the row's views.
 * Values and skins can be set before buildView runs. They are kept in tables and copied into the
 * views when buildView creates them, or pushed straight into existing views afterwards. buildView
 * lays out one text or image cell per GridSection column, with views from the DataGrid around
 * them. It routes focus and clicks to the grid's shared listener and tags the container with this
 * object. applySkin chooses the row's skin and restyles its cells. cleanup releases the views and
 * maps, leaving the row unusable for further styling.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public final class CellGroup {
    private DataGrid formContext;
    /**
     * Explicit row skin; when null, applySkin falls back to the grid's odd-row or regular row
     * skin.
     */
    WidgetStyle skin;
    private GridSection config;
    /**
     * Text or image URL for each column, keyed by column name, kept so buildView can fill views
     * that are created later.
     */
    Hashtable values;
    /**
     * Maps a column name to its StyledTextView or ImageLoaderView, filled by buildView. It is
     * sized to the column count with load factor 1, so adding one view per column never triggers a
     * resize.
     */
    HashMap cellViews;
    /**
     * Per-column skins that take priority over the row skin for text cells.
     */
    Hashtable cellSkins;
    /**
     * Drawable built once from the active skin and reused; setSkin resets it to null so that the
     * next applySkin rebuilds it.
     */
    Drawable background;
    LinearLayout container;
    /**
     * When true, ClickFocusListener leaves the row's styling unchanged as focus comes and goes.
     */
    boolean updatesPaused;
    /**
     * Row position read by applySkin: an odd value selects the grid's odd-row skin when one is
     * set.
     */
    int rowIndex;
    private ContainerLayout rowLayout;

    public CellGroup(DataGrid grid, GridSection section) {
        this.formContext = grid;
        this.values = new Hashtable();
        this.cellSkins = new Hashtable();
        this.updatesPaused = false;
        this.config = section;
        this.cellViews = new HashMap(this.config.columns.size(), 1.0F);
    }

    /**
     * Each step is null-guarded, so this also runs before buildView has created any views.
     */
    public final void cleanup() {
        if (this.cellViews != null) {
            Iterator iterator = this.cellViews.values().iterator();

            while(iterator.hasNext()) {
                View view = (View)iterator.next();
                // buildView puts only these two view types into the map, so these branches reach
                // every cell.
                if (view instanceof StyledTextView) {
                    ((StyledTextView)view).cleanup();
                } else if (view instanceof ImageLoaderView) {
                    ((ImageLoaderView)view).cleanup();
                }
            }

            this.cellViews.clear();
            // cleanup must be the last styling call on this row, since applySkin and the
            // background methods iterate this map.
            this.cellViews = null;
        }

        if (this.rowLayout != null) {
            this.rowLayout.setBackgroundDrawable(null);
            this.rowLayout.cleanup();
        }

        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        if (this.config != null) {
            this.config.cleanup();
        }

        if (this.cellSkins != null) {
            this.cellSkins.clear();
            this.cellSkins = null;
        }

        this.skin = null;
        this.background = null;
    }

    /**
     * Stores a column skin, or removes it when given null, then restyles a built text cell at
     * once. Image cells keep the stored skin but are not restyled. When an override is removed,
     * applySkin reapplies the row skin so the cell drops the old colors.
     */
    public final void setCellSkin(String columnName, WidgetStyle style) {
        if (style != null) {
            this.cellSkins.put(columnName, style);
        } else {
            this.cellSkins.remove(columnName);
        }

        if (this.container != null) {
            View view = (View)this.cellViews.get(columnName);
            if (view instanceof StyledTextView) {
                StyledTextView label = (StyledTextView)view;
                label.setNormalStyle(style);
                label.applyBackground();
                if (style == null) {
                    this.applySkin();
                }
            }
        }

    }

    /**
     * Builds the row view once and returns the same container on every later call. Cells are
     * created from the stored values and registered in cellViews so that later setters can reach
     * them.
     */
    protected final View buildView() {
        if (this.container != null) {
            return this.container;
        } else {
            this.container = new LinearLayout(this.formContext.context);
            // 1 is LinearLayout.VERTICAL, so the cell row and the grid's trailing view stack from
            // top to bottom.
            this.container.setOrientation(1);
            this.rowLayout = new ContainerLayout(this.formContext.context);
            // -2 is WRAP_CONTENT on both axes, and weight 1 gives the cell row the spare space.
            // The same params object is reused when the row is added to the container.
            LinearLayout.LayoutParams params = new TableLayout.LayoutParams(-2, -2);
            params.weight = 1.0F;
            this.rowLayout.setLayoutParams(params);
            // A grid-supplied view comes before the first cell.
            this.rowLayout.addChildView(DataGrid.access$1300(this.formContext, 3));

            // Each cell is followed by a separator view.
            for(int count = this.config.columns.size(), index = 0; index < count; ++index) {
                ColumnInfo column = (ColumnInfo)this.config.columns.get(index);
                View cellView;
                String text = (String)this.values.get(column.columnName);
                // Type 1 makes a text cell; any other type makes an image cell that loads the
                // stored value as its URL.
                if (column.type == 1) {
                    StyledTextView label = new StyledTextView(this.formContext.context);
                    label.setFillWidth(true);
                    label.setMatchHeight(true);
                    label.setContainerGravity(column.getGravity());
                    label.setGravity(column.getGravity());
                    // A new array is built so that the label gets its own copy rather than the
                    // grid's shared padding array.
                    label.setPaddingRect(new int[]{this.formContext.padding[0], this.formContext.padding[1], this.formContext.padding[2], this.formContext.padding[3]});
                    if (text != null) {
                        label.setSkinnedText(text);
                    }

                    label.setWeight(column.getWeight());
                    label.attachToContainer();
                    // The label's container goes into the row, while the map keeps the label
                    // itself for later updates.
                    cellView = label.getContainer();
                    this.cellViews.put(column.columnName, label);
                } else {
                    ImageLoaderView image = new ImageLoaderView(this.formContext.context);
                    image.setWeight(column.getWeight());
                    image.setWrapperGravity(column.getGravity());
                    image.setPadding(this.formContext.padding[0], this.formContext.padding[1], this.formContext.padding[2], this.formContext.padding[3]);
                    if (text != null) {
                        image.setUrl(text);
                    }

                    image.attachToWrapper();
                    cellView = image.getWrapper();
                    this.cellViews.put(column.columnName, image);
                }

                this.rowLayout.addChildView(cellView);
                this.rowLayout.addChildView(DataGrid.access$1300(this.formContext, 17));
            }

            // applySkin needs every view already in cellViews, so it runs only after the loop and
            // the layout pass.
            this.rowLayout.applyLayout();
            this.applySkin();
            this.container.addView(this.rowLayout, params);
            this.container.addView(DataGrid.access$1000(this.formContext));
            this.container.setFocusable(true);
            this.container.setOnFocusChangeListener(this.formContext.clickFocusListener);
            this.container.setOnClickListener(this.formContext.clickFocusListener);
            // The tag lets ClickFocusListener recover this CellGroup from the focused or clicked
            // view.
            this.container.setTag(this);
            return this.container;
        }
    }

    /**
     * Focus styling: sets the grid's even background on the row and gives the header skin's colors
     * to text cells with no style of their own. It needs buildView to have run, because rowLayout
     * is used without a null check.
     */
    public final void applyPrimaryBackground() {
        this.rowLayout.setBackgroundDrawable(this.formContext.evenBackground);
        Iterator iterator = this.cellViews.values().iterator();

        while(iterator.hasNext()) {
            View view = (View)iterator.next();
            if (view instanceof StyledTextView) {
                StyledTextView label = (StyledTextView)view;
                if (label.getNormalStyle() == null && this.formContext.headerSkin != null) {
                    this.formContext.headerSkin.applyColorStyle(label);
                }
            }
        }

    }

    /**
     * Same as applyPrimaryBackground, but it sets the grid's odd background.
     */
    public final void applySecondaryBackground() {
        this.rowLayout.setBackgroundDrawable(this.formContext.oddBackground);
        Iterator iterator = this.cellViews.values().iterator();

        while(iterator.hasNext()) {
            View view = (View)iterator.next();
            if (view instanceof StyledTextView) {
                StyledTextView label = (StyledTextView)view;
                if (label.getNormalStyle() == null && this.formContext.headerSkin != null) {
                    this.formContext.headerSkin.applyColorStyle(label);
                }
            }
        }

    }

    /**
     * Chooses the active skin, then caches its background drawable and sets it on the row. Each
     * text cell is then styled by its column skin, or else the active skin's colors, or else the
     * default text style. Example: with no row skin, an odd-row skin set and rowIndex 3, 3 % 2 = 1
     * picks the odd-row skin, while rowIndex 4 picks rowSkin.
     */
    public final void applySkin() {
        // An explicit row skin wins; otherwise odd rows use the alternate skin when set.
        WidgetStyle activeSkin;
        if (this.skin != null) {
            activeSkin = this.skin;
        } else {
            if (this.formContext.oddRowSkin != null && this.rowIndex % 2 != 0) {
                activeSkin = this.formContext.oddRowSkin;
            } else {
                activeSkin = this.formContext.rowSkin;
            }
        }

        // The drawable is kept once built, so later changes to the grid's skins reach the row only
        // after setSkin clears it.
        if (activeSkin != null && this.background == null) {
            this.background = activeSkin.createBackgroundDrawable();
        }

        // With no active skin and no cached drawable, this clears the row's background.
        this.rowLayout.setBackgroundDrawable(this.background);
        Iterator iterator = this.cellViews.keySet().iterator();

        while(iterator.hasNext()) {
            String columnName = (String)iterator.next();
            View view = (View)this.cellViews.get(columnName);
            if (view instanceof StyledTextView) {
                StyledTextView label = (StyledTextView)view;
                WidgetStyle cellSkin = (WidgetStyle)this.cellSkins.get(columnName);
                if (cellSkin != null) {
                    label.setNormalStyle(cellSkin);
                    label.applyBackground();
                } else if (activeSkin != null) {
                    activeSkin.applyColorStyle(label);
                } else {
                    WidgetStyle.applyDefaultTextStyle(label);
                }
            }
        }

    }

    /**
     * Stores the value, or removes it when given null, then pushes it into any built view. A text
     * cell shows it as text and an image cell loads it as a URL. A null value is passed on to the
     * view as well.
     */
    public final void setCellText(String columnName, String text) {
        if (text != null) {
            this.values.put(columnName, text);
        } else {
            this.values.remove(columnName);
        }
        if (this.container != null) {
            View view = (View)this.cellViews.get(columnName);
            if (view instanceof StyledTextView) {
                ((StyledTextView)view).setSkinnedText(text);
            } else if (view instanceof ImageLoaderView) {
                ((ImageLoaderView)view).setUrl(text);
            }
        }

    }

    /**
     * The same skin reference is ignored. A new one drops the cached background so applySkin
     * rebuilds it, restyling at once only if the row is built.
     */
    public final void setSkin(WidgetStyle style) {
        if (this.skin != style) {
            this.skin = style;
            this.background = null;
            if (this.container != null) {
                this.applySkin();
            }
        }

    }
}
