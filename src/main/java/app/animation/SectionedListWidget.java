/*
 * Builds the grid lazily: the first getWidget creates the SegmentWidget and a WidgetAdapter,
 * connects the index mapper, the tap dispatcher and the drag forwarder, and only then loads the
 * data. setupLayout reads the column width, refreshRows pushes data changes through the adapter,
 * and cleanup drops the grid and adapter so a later getWidget builds them again.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Segment shown as a grid of columns (SegmentWidget): the rows of all sections are its items,
 * without the section headers, each a column of columnWidth; an item tap reaches the
 * onSelection callback through ListBoxRowTapDispatcher.
 */
public final class SectionedListWidget extends SectionedList {
	public static final String KEY_COLUMN_WIDTH = "columnWidth";

	SegmentWidget segment;
	WidgetAdapter itemCache;
	/**
	 * Stays MATCH_PARENT unless setupLayout finds a columnWidth value.
	 */
	int columnWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	boolean indexMapped;

	public SectionedListWidget(LuaTable properties, long handle) {
		super(properties, handle);
	}

	public SectionedListWidget(LuaTable properties, LuaTable layout, LuaTable platformProperties, long handle) {
		super(properties, layout, platformProperties, handle);
	}

	@Override
	protected final void setupLayout() {
		Object width = this.getTable(KEY_COLUMN_WIDTH);
		if (width != LuaNil.nil) {
			// The value is read as a Double and truncated before the dp conversion, so 12.7 gives
			// 12 dp.
			this.columnWidth = WidgetStyle.dpToPx(((Double) width).intValue());
		}
	}

	@Override
	public final View getWidget() {
		if (this.segment == null) {
			// The second argument is true only when no height is set on the widget.
			this.segment = new SegmentWidget(KonyMain.getActContext(), this.getTable(ATTR_WIDGET_HEIGHT) == LuaNil.nil);
			this.itemCache = new WidgetAdapter(this);
			this.setAdapter(this.itemCache);
			this.segment.setSelectionResolver(this.indexMapper);
			this.segment.setRowEventListener(new ListBoxRowTapDispatcher(this));
			this.segment.setDataSource(new ListBoxDragForwarder(this));
			this.segment.attachAdapter(this.itemCache);
			this.widgetView = this.segment;
			this.widgetState = KONY_WIDGET_RESTORE;
			// Data is loaded after the adapter is attached, so the first rows reach the grid
			// through it; onStart comes last.
			this.loadInitialData();
			this.segment.onStart();
		}
		return this.segment;
	}

	@Override
	protected final void refreshRows() {
		// Copies the sectioned flag at every refresh, before the adapter is told of the change.
		this.indexMapped = this.sectioned;
		if (this.itemCache != null) {
			this.itemCache.notifyDataSetChanged();
		}
	}

	@Override
	protected final int getSelectedIndex() {
		// Gives -1 while the grid has not been built.
		return this.segment != null ? this.segment.getSelectedIndex() : -1;
	}

	@Override
	protected final void applyRowPosition(int index) {
		// Nothing scrolls if the grid is not built or the index has no row.
		RowInfo row = this.getRowAt(index);
		if (this.segment != null && row != null) {
			this.segment.scrollToItemAt(row.sectionIndex, row.rowIndex);
		}
	}

	@Override
	public final void cleanup() {
		super.cleanup();
		if (this.segment != null) {
			this.segment.cleanup();
		}
		if (this.itemCache != null) {
			this.itemCache.clearViews();
		}
		// With segment null again, the next getWidget builds a new grid and adapter.
		this.segment = null;
		this.itemCache = null;
		this.widgetView = null;
		this.widgetState = KONY_WIDGET_BACKUP;
	}
}
