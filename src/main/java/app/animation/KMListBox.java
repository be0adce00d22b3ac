package app.animation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageLoaderView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * List box widget shown as a box segment (SegmentContainer): its data is a list of entries, each
 * {key, value}, the value being the text shown. A tap marks the entry (selection mode 1: one
 * entry, mode 2: any number) and calls the onSelection callback with the widget, the section and
 * the row; selectedKeys gives the keys of the marked entries.
 */
public class KMListBox extends LuaWidget {
	public static final String ATTR_DATA = "masterData";
	public static final String ATTR_SELECTED_KEYS = "selectedKeys";
	public static final String ATTR_ON_SELECTION = "onSelection";
	public static final String ATTR_SELECTION_MODE = "selectionBehavior";
	public static final String ATTR_SELECTED_IMAGE = "selectedStateImage";
	public static final String ATTR_UNSELECTED_IMAGE = "unselectedStateImage";

	Vector sections = new Vector();
	/** The script's onSelection callback. */
	Object callback;
	/** Runs on the script thread for each tap: updates the selection, then calls callback. */
	Object target;
	/** The list view that binds the rows, which tells its current position. */
	ListBoxHost host;
	/**
	 * Both stay -1 until the first tap.
	 */
	int rowIndex = -1;
	int sectionIndex = -1;
	/** Marked rows: section index to the row index (mode 1) or the list of row indexes (mode 2). */
	LinkedHashMap selectionMap = new LinkedHashMap();
	private SegmentContainer container;

	public KMListBox(LuaTable properties, long handle) {
		// Created before the properties are copied, so it exists for any setTable during
		// construction.
		this.target = new ListBoxSelectionCallback(this);
		if (properties != null) {
			Enumeration keys = properties.map.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				this.setTable(key, properties.map.get(key));
			}
		}
		Object onSelection = this.getTable(ATTR_ON_SELECTION);
		// A LuaNil.nil onSelection is stored as null.
		this.callback = onSelection != LuaNil.nil ? onSelection : null;
	}

	@Override
	public String getType() {
		return "kony.ui.ListBox";
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// Changes are forwarded only while the view exists. getWidget sets RESTORE and cleanup
		// sets BACKUP.
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			this.postPropertyUpdate(key, value);
		}
	}

	int getMode() {
		Object mode = this.getTable(ATTR_SELECTION_MODE);
		// A value that is not a number means mode 1. A fractional mode is truncated, so 2.7 acts
		// as 2.
		return mode instanceof Double ? ((Double) mode).intValue() : 1;
	}

	/**
	 * Reads the entries of the data table into sections: a plain list of entries is one section;
	 * multi-section boxes override this.
	 */
	void setData(LuaTable data) {
		this.sections.clear();
		// The selection is cleared with the data, since its row indexes refer to the old entries.
		this.selectionMap.clear();
		if (data != null) {
			ListBoxSection section = new ListBoxSection(this, (String) null, null);
			section.rows = this.readEntries(data.list);
			this.sections.add(section);
		}
		this.showRows();
	}

	final Vector readEntries(Vector entries) {
		Vector rows = new Vector(entries.size());
		for (int i = 0; i < entries.size(); ++i) {
			// Every entry of data.list must be a LuaTable, or the cast throws.
			rows.add(new WidgetEntry(this, null, (LuaTable) entries.get(i), null));
		}
		return rows;
	}

	/**
	 * Row and section of a position counted over the rows of all sections, or null past the end.
	 */
	final int[] findIndices(int position) {
		for (int i = 0; i < this.sections.size(); ++i) {
			int count = ((ListBoxSection) this.sections.get(i)).rows.size();
			if (position < count) {
				// Note the order is {row, section}. With section sizes 2 and 4, position 5 gives
				// {3, 1}.
				return new int[] {position, i};
			}
			position -= count;
		}
		return null;
	}

	/**
	 * Keeps the selection of a tapped row: mode 1 keeps only this row, mode 2 adds or removes it.
	 */
	final void notifySelection(int section, int row, boolean selected) {
		this.sectionIndex = section;
		this.rowIndex = row;
		Integer sectionKey = Integer.valueOf(section);
		if (this.getMode() == 2) {
			ArrayList rows = (ArrayList) this.selectionMap.get(sectionKey);
			if (rows == null) {
				rows = new ArrayList();
				this.selectionMap.put(sectionKey, rows);
			}
			// Removes by value (Integer), not by list index. A row is therefore kept at most once
			// per section.
			rows.remove(Integer.valueOf(row));
			if (selected) {
				rows.add(Integer.valueOf(row));
			}
		} else {
			// Mode 1 clears every section, so at most one entry is marked in the whole box.
			this.selectionMap.clear();
			if (selected) {
				// Deselecting in mode 1 leaves nothing marked.
				this.selectionMap.put(sectionKey, Integer.valueOf(row));
			}
		}
	}

	/**
	 * The keys of the marked entries, section by section in row order.
	 */
	final LuaTable getSelectedKeys() {
		LuaTable keys = new LuaTable();
		for (int i = 0; i < this.sections.size(); ++i) {
			Object marked = this.selectionMap.get(Integer.valueOf(i));
			Vector entries = ((ListBoxSection) this.sections.get(i)).rows;
			for (int j = 0; marked != null && j < entries.size(); ++j) {
				// marked is an Integer in mode 1 and an ArrayList in mode 2. Keys come out in row
				// order, not tap order. The key is the entry's first value.
				if (marked.equals(Integer.valueOf(j)) || marked instanceof ArrayList && ((ArrayList) marked).contains(Integer.valueOf(j))) {
					keys.list.add(((WidgetEntry) entries.get(j)).values.list.get(0));
				}
			}
		}
		return keys;
	}

	@Override
	public Object getTable(Object key) {
		// selectedKeys is computed on every read from selectionMap. It is never stored.
		if (ATTR_SELECTED_KEYS.equals(key)) {
			return this.getSelectedKeys();
		}
		return super.getTable(key);
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		if (ATTR_ON_SELECTION.equals(key)) {
			this.callback = value;
		} else if (ATTR_DATA.equals(key)) {
			// New data is applied on the UI thread because setData rebuilds the row views.
			KonyMain.getActContext().runOnUiThread(new DataSetter(this, value));
		} else if (this.container != null) {
			super.applyProperty(key, value);
		}
	}

	@Override
	public View getWidget() {
		if (this.container == null) {
			this.container = new SegmentContainer(KonyMain.getActContext());
			// The mode is read once, when the container is built. A later change of
			// selectionBehavior does not reach the container.
			this.container.setMode(this.getMode());
			Object image = this.getTable(ATTR_SELECTED_IMAGE);
			this.container.setFontName(image != LuaNil.nil ? (String) image : null);
			image = this.getTable(ATTR_UNSELECTED_IMAGE);
			this.container.setFontStyle(image != LuaNil.nil ? (String) image : null);
			this.container.setRowEventListener(new ListBoxRowTapDispatcher(this));
			this.container.setDataSource(new ListBoxDragForwarder(this));
			this.widgetView = this.container;
			this.widgetState = KONY_WIDGET_RESTORE;
			Object data = super.getTable(ATTR_DATA);
			this.setData(data instanceof LuaTable ? (LuaTable) data : null);
			this.container.onStart();
		}
		return this.container;
	}

	/**
	 * Shows the entries: a title row for each titled section, then one row per entry with its
	 * value and its selection mark; the kept selection is marked again.
	 */
	final void showRows() {
		// Before getWidget there is no container. getWidget then calls setData, which shows the
		// rows.
		if (this.container == null) {
			return;
		}
		this.container.removeAllSections();
		Context context = KonyMain.getActContext();
		Object unselected = this.getTable(ATTR_UNSELECTED_IMAGE);
		for (int i = 0; i < this.sections.size(); ++i) {
			ListBoxSection section = (ListBoxSection) this.sections.get(i);
			if (section.id != null) {
				this.container.addTextRow(section.id, i, null);
			}
			for (int j = 0; j < section.rows.size(); ++j) {
				WidgetEntry entry = (WidgetEntry) section.rows.get(j);
				LinearLayout row = new LinearLayout(context);
				TextView text = new TextView(context);
				// An entry without a second value shows empty text.
				Object value = entry.values.list.size() > 1 ? entry.values.list.get(1) : "";
				text.setText(String.valueOf(value));
				row.addView(text);
				ImageLoaderView mark = new ImageLoaderView(context);
				// Every row starts unchecked. setIndexMap below then marks the kept selection.
				mark.setTag(com.solvavo.api.ui.SegmentListView.UNCHECKED);
				if (unselected instanceof String) {
					mark.setUrl((String) unselected);
				}
				row.addView(mark);
				RowStateHolder state = new RowStateHolder();
				state.selectionView = mark;
				this.container.addChild(row, i, state);
			}
		}
		this.container.setIndexMap(this.selectionMap);
		this.container.refresh();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (this.container != null) {
			this.container.cleanup();
		}
		// After cleanup, the next getWidget builds a new container and reloads the data.
		this.container = null;
		this.widgetView = null;
		this.widgetState = KONY_WIDGET_BACKUP;
	}
}
