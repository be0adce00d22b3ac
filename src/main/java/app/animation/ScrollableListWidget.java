/*
 * Shows a sectioned list as horizontal pages in a RecyclerListView, where one page spans the
 * list's measured width. Lua-side data callbacks are forwarded to the base class's row and section
 * helpers, while property changes drive the page indicators, the page listener and the scroll
 * position. The RowAdapter is created lazily by refreshRows and released by cleanup, so adapter
 * calls check it for null. Most list view work is skipped while widgetState is KONY_WIDGET_BACKUP.
 */
package app.animation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ScrollableListWidget extends SectionedList {
    /**
     * Holds the data source value while a SelectionListener is installed as the page listener; it
     * is set back to null when the property is cleared.
     */
    Object dataValue;
    RecyclerListView listView;
    private RowAdapter adapter2;
    /**
     * Set when an item is bound, when rows are refreshed, and when a selection, filter, order or
     * group key changes in mode 1 or 2.
     */
    boolean needsRefresh;

    public ScrollableListWidget(LuaTable properties, long handle) {
        super(properties, handle);
    }

    public ScrollableListWidget(LuaTable properties, LuaTable layout, LuaTable platformProperties, long handle) {
        super(properties, layout, platformProperties, handle);
    }

    /**
     * Turns the x offset of a Lua offset table into a page index and scrolls there; does nothing
     * in backup state.
     */
    private void applyScrollPosition(LuaTable offset) {
        if(this.widgetState != KONY_WIDGET_BACKUP) {
            long x = FlexUnits.toUnits(offset.getTable("x"));
            int width = this.listView.getMeasuredWidth();
            // nothing to scroll to until the list has been measured
            if(width <= 0) {
                return;
            }
            // each page is one list width wide
            int position = (int)FlexUnits.resolve(x, 268435456L, width) / width;
            // Without an adapter, any non-negative page is accepted; with one, the page must be
            // below its count.
            if(position >= 0 && (this.adapter2 == null || position < this.adapter2.getCount())) {
                this.listView.scrollToPosition(position);
            }

        }
    }

    /**
     * The data callbacks below ignore their context and pass true to the base helpers.
     */
    @Override
    public final void onRangeRemoved(int start, int end, Object context) {
        this.removeRange(start, end, true);
    }

    @Override
    public final void onRowsAdded(LuaTable rows, int section, int index, Object context) {
        this.addRowsFrom(rows, section, index, true);
    }

    @Override
    public final void onRowInserted(LuaTable row, int index, Object context) {
        this.insertAt(row, index, true);
    }

    @Override
    protected final void onItemBound(WidgetEntry binding, LuaTable row) {
        this.needsRefresh = true;
        super.onItemBound(binding, row);
    }

    @Override
    public final void onTableSet(Object context) {
        this.clearAll(true);
    }

    @Override
    public final void onRowsUpdated(LuaTable rows, int section, int index, Object context) {
        this.updateRows(rows, section, index);
    }

    @Override
    public final void onRowsReplaced(LuaTable rows, int index, Object context) {
        this.replaceRows(rows, index);
    }

    @Override
    public final void clearAll(boolean clear) {
        // The list view's children are removed only in restore state; the base class clears its
        // own data in every state.
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.listView.removeAll();
        }

        super.clearAll(clear);
    }

    /**
     * Reports no arguments; applyArgs and clearArgs below do nothing.
     */
    @Override
    public final int queryArgs(Object[] args) {
        return 0;
    }

    @Override
    public final void applyArgs(Object[] args) {
    }

    @Override
    public final void clearArgs(Object[] args) {
    }

    @Override
    public final void onSectionRemoved(int index, Object context) {
        this.removeSection(index, true);
    }

    @Override
    public final void cleanup() {
        // Base cleanup runs first. Then the adapter is dropped, so a later refreshRows builds a
        // new one, and the list view is emptied and released.
        super.cleanup();
        this.adapter2 = null;
        if(this.listView != null) {
            this.listView.removeAll();
            this.listView = null;
        }
    }

    @Override
    protected final void applyRowPosition(int position) {
        if(this.widgetState != KONY_WIDGET_BACKUP) {
            this.listView.setCurrentPage(position);
        }
    }

    @Override
    public final void onTableAppended(LuaTable table, Object context) {
        this.appendTable(table);
    }

    @Override
    public final void onSetData(LuaTable data, Object context) {
        this.setData(data);
    }

    @Override
    protected final void onPropertyChanged(Object key, Object value) {
        if(this.widgetState != KONY_WIDGET_BACKUP) {
            // Item, row, section and column keys only reset an existing adapter. Every other key
            // is handled below, and all keys then reach the base class.
            if(key != KEY_ITEMS && key != KEY_ROWS && key != KEY_SECTIONS && key != KEY_COLUMNS) {
                // A nil header flag is ignored; nil header or footer text clears the matching
                // indicator image.
                if(key == KEY_HEADER_ENABLED && value != LuaNil.nil) {
                    this.listView.setIndicatorEnabled(((Boolean)value).booleanValue());
                } else if(key == KEY_HEADER_TEXT) {
                    this.listView.setActiveIndicatorImage(value != LuaNil.nil?(String)value:null);
                } else if(key == KEY_FOOTER_TEXT) {
                    this.listView.setInactiveIndicatorImage(value != LuaNil.nil?(String)value:null);
                } else if(key == KEY_DATA_SOURCE) {
                    if(value != LuaNil.nil) {
                        this.dataValue = value;
                        this.listView.setPageListener(new SelectionListener(this));
                    } else {
                        this.dataValue = null;
                        this.listView.setPageListener((com.solvavo.api.ui.PageSettleListener)null);
                    }
                } else if(key != KEY_SELECTION && key != KEY_FILTER && key != KEY_ORDER && key != KEY_GROUP) {
                    if(key == KEY_SCROLL_TO && value != null && value != LuaNil.nil && value instanceof LuaTable) {
                        this.applyScrollPosition((LuaTable)value);
                    }
                } else {
                    if(this.mode == 2 || this.mode == 1) {
                        this.needsRefresh = true;
                    }

                    this.notifyAdapterChanged();
                }
            } else if(this.adapter2 != null) {
                this.adapter2.reset();
            }

            super.onPropertyChanged(key, value);
        }
    }

    @Override
    public final Object getTable(Object key) {
        Object result = null;
        // Interned so the identity comparison with KEY_POSITION can match a key built at run time.
        String name = ((String)key).intern();
        if(name == KEY_POSITION && this.widgetState != KONY_WIDGET_BACKUP) {
            int rowPosition = this.listView.getCurrentPage();
            int offset;
            // x is the page times the list width: page 2 on a 320-wide list gives x 640, y 0 and
            // rowPosition 2. Page 0 or below gives x 0.
            if(rowPosition > 0) {
                offset = this.listView.getMeasuredWidth() * rowPosition;
            } else {
                offset = 0;
            }

            LuaTable position = new LuaTable(2, 0);
            position.setTable("x", LuaValues.getCachedDouble(offset));
            position.setTable("y", LuaValues.getCachedDouble(0));
            position.setTable("rowPosition", rowPosition);
            result = position;
        }

        Object value;
        // Other keys and backup state fall back to the base class lookup.
        if(result != null && result != LuaNil.nil) {
            value = result;
        } else {
            value = super.getTable(name);
        }

        return value;
    }

    @Override
    protected final void createWidget() {
        // The list view is built and configured from stored properties before the base
        // createWidget runs.
        this.listView = new RecyclerListView(KonyMain.getActContext(), this.viewModel);
        this.setListAdapter(this.listView);
        this.listView.setHitTester(this.indexMapper);
        this.listView.setRowEventListener(new ListBoxRowTapDispatcher(this));
        Object value;
        boolean headerEnabled;
        if((value = super.getTable(KEY_HEADER_ENABLED)) != LuaNil.nil) {
            this.listView.setIndicatorEnabled(headerEnabled = ((Boolean)value).booleanValue());
            // Indicator images are read only when the stored header flag is true.
            if(headerEnabled) {
                if((value = super.getTable(KEY_HEADER_TEXT)) != LuaNil.nil) {
                    this.listView.setActiveIndicatorImage((String)value);
                }

                if((value = super.getTable(KEY_FOOTER_TEXT)) != LuaNil.nil) {
                    this.listView.setInactiveIndicatorImage((String)value);
                }
            }
        }

        if((value = super.getTable(KEY_DATA_SOURCE)) != LuaNil.nil) {
            this.dataValue = value;
            this.listView.setPageListener(new SelectionListener(this));
        }

        // If the new list has not been measured yet, applyScrollPosition returns without
        // scrolling.
        if((value = super.getTable(KEY_SCROLL_TO)) != LuaNil.nil && value instanceof LuaTable) {
            this.applyScrollPosition((LuaTable)value);
        }

        super.createWidget();
    }

    @Override
    protected final void refreshAdapter() {
        if(this.adapter2 != null) {
            this.adapter2.reset();
        }

    }

    @Override
    public final LuaTable getDataTable() {
        // No data or header table is exposed; both getters return null.
        return null;
    }

    @Override
    public final LuaTable getHeaderTable() {
        return null;
    }

    @Override
    protected final void refreshRows() {
        // The first call creates and attaches the adapter; later calls reset it. The indicator
        // count then follows the adapter's count.
        if(this.adapter2 == null) {
            this.adapter2 = new RowAdapter(this);
            this.listView.setPagerAdapter(this.adapter2);
        } else {
            this.adapter2.reset();
        }

        this.listView.setMaxIndicators(this.adapter2.getCount());
        this.needsRefresh = true;
        this.notifyAdapterChanged();
    }

    @Override
    protected final void notifyAdapterChanged() {
        if(this.adapter2 != null) {
            this.adapter2.notifyDataSetChanged();
        }

    }

    @Override
    protected final int getSelectedIndex() {
        // Current page in restore state, -1 in any other state.
        return this.widgetState == KONY_WIDGET_RESTORE?this.listView.getCurrentPage():-1;
    }

    /**
     * Size changes are ignored by this widget.
     */
    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final void setWidth(int width) {
    }
}
