package app.animation;

import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Segment shown in a PullRefreshListView (the segment without a height of its own): rows and
 * section headers come from ListItemAdapter, the section header of the top row stays pinned
 * (RowViewSource), and a row tap reaches the onSelection callback through ListBoxRowTapDispatcher.
 */
public final class GroupedList extends SectionedList {
	PullRefreshListView listView;
	private ListItemAdapter listAdapter;
	boolean fixedHeight;

	public GroupedList(LuaTable properties, long handle) {
		super(properties, handle);
	}

	public GroupedList(LuaTable properties, LuaTable layout, LuaTable platformProperties, long handle) {
		super(properties, layout, platformProperties, handle);
	}

	@Override
	protected final void setupLayout() {
		// The height attribute counts as set for any value but LuaNil.nil.
		this.fixedHeight = this.getTable(ATTR_WIDGET_HEIGHT) != LuaNil.nil;
	}

	@Override
	public final View getWidget() {
		// The list view is built once, on the first call. Cleanup drops it, so the next call
		// builds a new one and loads the data again.
		if (this.listView == null) {
			this.listView = new PullRefreshListView(KonyMain.getActContext());
			this.listView.setup(new NoPullConfig());
			this.listView.setMode(this.mode);
			this.listAdapter = new ListItemAdapter(this);
			this.setAdapter(this.listAdapter);
			this.listView.setAdapter(this.listAdapter);
			this.listView.setDataSource(this.indexMapper);
			this.listView.setHeaderProvider(new RowViewSource(this));
			this.listView.setRowEventListener(new ListBoxRowTapDispatcher(this));
			this.listView.setDataSource(new ListBoxDragForwarder(this));
			this.widgetView = this.listView;
			// Set before loadInitialData, so the rows load against the live view.
			this.widgetState = KONY_WIDGET_RESTORE;
			this.loadInitialData();
			this.listView.onStart();
		}
		return this.listView;
	}

	/**
	 * The header of a titled section: its title.
	 */
	final View createItemView(SectionItem item) {
		TextView view = new TextView(KonyMain.getActContext());
		view.setText(item.id);
		return view;
	}

	/**
	 * The header of a section with a header template: a copy of the template with the section's
	 * data.
	 */
	final View createRowView(SectionItem item) {
		GestureContainerWidget header = (GestureContainerWidget) ((GestureContainerWidget) item.widget).wrapWidget(this);
		this.bindRowData(header, item.values.map, item.widget);
		return header.getWidget();
	}

	@Override
	protected final void refreshRows() {
		if (this.listAdapter != null) {
			this.listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final int getSelectedIndex() {
		// Gives the first visible flat position, which counts header rows. Before the view exists
		// it gives -1.
		return this.listView != null ? this.listView.getFirstVisiblePosition() : -1;
	}

	@Override
	protected final void applyRowPosition(int index) {
		// An index outside the adapter's rows, or a call before the view exists, leaves the
		// position unchanged.
		if (this.listView != null && index >= 0 && index < this.listAdapter.getCount()) {
			this.listView.setSelection(index);
		}
	}

	@Override
	public final void cleanup() {
		super.cleanup();
		if (this.listView != null) {
			this.listView.cleanup();
		}
		// Both references are dropped so that getWidget rebuilds the list rather than reusing a
		// cleaned-up view.
		this.listView = null;
		this.listAdapter = null;
		this.widgetView = null;
		this.widgetState = KONY_WIDGET_BACKUP;
	}
}
