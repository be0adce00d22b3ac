package app.animation;

import android.view.View;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.ImageLoaderView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetInfoProvider;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.api.ui.SegmentListView;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Base of the segments whose rows are copies of a row template: the data is a list of rows (each
 * a table from template widget id to value) or of sections ({header, rows}, the header a title or
 * the data of the section header template). The script operations change the sections and then
 * show the rows again through refreshRows. Selection: mode 1 keeps one row, mode 2 any number;
 * the selection map is kept as in KMListBox.
 */
public abstract class ListBase extends KMListBox {
	public static final String KEY_INITIAL_DATA = "data";
	public static final String KEY_ROW_TEMPLATE = "rowTemplate";
	public static final String KEY_SECTION_TEMPLATE = "sectionHeaderTemplate";
	public static final String KEY_ROW_SKIN = "skin";
	public static final String KEY_ENABLED = "enable";
	/** A row of the data may name its own template under this key. */
	public static final String KEY_TEMPLATE = "template";

	// Skin properties: a change only redraws the rows.
	static final String adz = "rowSkin";
	static final String aol = "rowFocusSkin";
	static final String aoj = "alternateRowSkin";
	static final String aok = "sectionHeaderSkin";
	// Selection properties: a change marks the selected rows again.
	static final String anN = "selectionBehavior";
	static final String anO = "selectedRowIndex";
	static final String anM = "selectedRowIndices";
	static final String anP = "focusedRowIndex";
	static final String anT = "highlightSelection";
	static final String anQ = "retainSelection";
	// Row look properties: a change redraws the rows.
	static final String anY = "selectedStateImage";
	static final String anX = "unselectedStateImage";
	static final String anU = KEY_ROW_TEMPLATE;
	// Paged segment (ScrollableListWidget): the row data and templates (a change takes the rows
	// again), the page indicator (shown or not, the dot image of the page shown and of the
	// others), the callback told the page the user settles on, the selection shown on the rows,
	// the content offset {x, y} to scroll to and, read only, {x, y, rowPosition} of the page shown.
	static final String KEY_ITEMS = KEY_INITIAL_DATA;
	static final String KEY_ROWS = KEY_ROW_TEMPLATE;
	static final String KEY_SECTIONS = KEY_SECTION_TEMPLATE;
	static final String KEY_COLUMNS = RefreshAction.ATTR_WIDGET_DATA_MAP;
	static final String KEY_HEADER_ENABLED = "pageIndicatorEnabled";
	static final String KEY_HEADER_TEXT = "activeIndicatorImage";
	static final String KEY_FOOTER_TEXT = "inactiveIndicatorImage";
	static final String KEY_DATA_SOURCE = "onSwipe";
	static final String KEY_SELECTION = anO;
	static final String KEY_FILTER = anM;
	static final String KEY_ORDER = anY;
	static final String KEY_GROUP = anX;
	static final String KEY_SCROLL_TO = "contentOffset";
	static final String KEY_POSITION = "contentOffsetMeasured";

	/** Marks a row or section with no template widget. */
	static LuaWidget placeholder = null;
	static LuaWidget sectionPlaceholder = null;

	LuaTable initialData;
	int mode = 0;
	boolean sectioned = false;
	boolean highlightSelection = false;
	int pendingSection = -1;
	int pendingRow = -1;
	int selectedSection = -1;
	int selectedRow = -1;
	int focusSection = -1;
	int focusRow = -1;
	int clickedSection = -1;
	int clickedRow = -1;
	Object selectedImage;
	Object unselectedImage;
	ImageView checkIconView;
	Object selectionCache;
	/**
	 * releaseResources releases these widgets and empties the list.
	 */
	ArrayList detachedWidgets = new ArrayList();
	/** The paged view fills the height of the list when the list has a height of its own. */
	boolean viewModel;
	/** The list's view when a subclass hands it over through setListAdapter. */
	private SegmentListView listHost;

	public ListBase(LuaTable properties, long handle) {
		super(properties, handle);
		this.reapply(properties);
	}

	public ListBase(LuaTable initialData, LuaTable properties, LuaTable eventTargets, long handle) {
		super(properties, handle);
		this.reapply(properties);
		this.initialData = initialData;
		if (eventTargets != null) {
			Object onSelection = eventTargets.getTable(ATTR_ON_SELECTION);
			// A nil handler leaves the callback as it was.
			if (onSelection != LuaNil.nil) {
				this.callback = onSelection;
			}
		}
	}

	/**
	 * The properties set while KMListBox was being built reached fields that this class's
	 * initializers have reset since; they are applied again.
	 */
	private void reapply(LuaTable properties) {
		if (properties == null) {
			return;
		}
		Iterator keys = properties.map.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			if (key instanceof String) {
				// Interning lets applyListProperty compare keys by identity against the constants.
				this.applyListProperty(((String) key).intern(), properties.map.get(key));
			}
		}
	}

	@Override
	final int getMode() {
		return this.mode;
	}

	/**
	 * Reads the layout properties when the list is built: by default whether the list has a
	 * height of its own.
	 */
	protected void setupLayout() {
		// viewModel is true when the height property is anything but nil.
		this.viewModel = this.getTable(ATTR_WIDGET_HEIGHT) != LuaNil.nil;
	}

	protected abstract void refreshRows();

	protected abstract ListBoxSection createSection();

	protected abstract int removeRowRange(Vector rows, int from, int to, int sectionIndex);

	public abstract void addRowFromTable(LuaTable row, Vector rows, int rowIndex, int sectionIndex);

	public abstract void removeRow(Vector rows, int rowIndex, int sectionIndex);

	protected abstract void addSections(Vector sections, int sectionIndex);

	public abstract void appendRows(Vector rows);

	protected abstract void onItemBound(WidgetEntry entry, LuaTable values);

	protected abstract WidgetInfoProvider createAdapter();

	protected abstract void notifyAdapterChanged();

	protected void loadInitialData() {
	}

	private void addData(LuaTable data) {
		if (data == null) {
			return;
		}
		// Section mode is decided again from each data set, so setting flat data ends section
		// mode.
		this.sectioned = RefreshAction.isSectionList(data.list);
		if (this.sectioned) {
			this.addSections(data.list, -1);
		} else {
			this.appendRows(data.list);
		}
	}

	/** Replaces the rows, keeping the selection map. */
	protected void onTableSet(LuaTable data) {
		this.clearAll(false);
		this.addData(data);
	}

	/** Replaces the rows and forgets the selection. */
	protected void onDataReset(LuaTable data) {
		this.clearAll(true);
		this.addData(data);
	}

	/** Adds rows (or sections) after the last ones. */
	public void onTableAppended(LuaTable data) {
		// Sections are added only when the list already has sections and the data is a section
		// list. Anything else is appended as rows.
		if (this.sectioned && RefreshAction.isSectionList(data.list)) {
			this.addSections(data.list, -1);
		} else {
			this.appendRows(data.list);
		}
	}

	/** Told after sections were inserted. */
	protected void onTableInserted(LuaTable sections) {
	}

	/** Told after a section was removed. */
	protected void onTableRemoved(LuaTable section) {
	}

	/** Told after a section was replaced. */
	protected void onTableReplaced(LuaTable section) {
	}

	/** Told after rows were replaced. */
	public void onRowsReplaced(Vector rows) {
	}

	// The script operations as the engine's segment library calls them, with a context (the
	// animation of the operation, or null); by default each runs the operation below.

	public void onSetData(LuaTable data, Object context) {
		this.setData(data);
	}

	public void onTableAppended(LuaTable rows, Object context) {
		this.appendTable(rows);
	}

	/** Inserts the sections of the table at a section index. */
	public void onRowInserted(LuaTable sections, int sectionIndex, Object context) {
		this.insertSections(sections, sectionIndex);
	}

	public void onRowsAdded(LuaTable rows, int sectionIndex, int rowIndex, Object context) {
		this.addRowsFrom(rows, sectionIndex, rowIndex, true);
	}

	public void onRowsUpdated(LuaTable rows, int sectionIndex, int rowIndex, Object context) {
		this.updateRows(rows, sectionIndex, rowIndex);
	}

	/** Puts a section in place of the one at a section index. */
	public void onRowsReplaced(LuaTable section, int sectionIndex, Object context) {
		this.replaceRows(section, sectionIndex);
	}

	public void onRangeRemoved(int from, int to, Object context) {
		this.removeRange(from, to, true);
	}

	public void onSectionRemoved(int sectionIndex, Object context) {
		this.removeSectionAt(sectionIndex);
	}

	/** Removes every row. */
	public void onTableSet(Object context) {
		this.removeAll();
	}

	/**
	 * How many extra arguments (beyond the operation's own) the engine hands over around an
	 * operation; this list takes none, so there is nothing to apply or clear.
	 */
	public int queryArgs(Object[] args) {
		return 0;
	}

	public void applyArgs(Object[] args) {
	}

	public void clearArgs(Object[] args) {
	}

	/** Inserts the sections of the table at a section index. */
	public void insertAt(LuaTable sections, int sectionIndex, boolean keepSelection) {
		// Inserting sections always switches the list to section mode.
		this.sectioned = true;
		this.addSections(sections.list, sectionIndex);
	}

	/** Drops every section, and the selection too when resetSelection is set. */
	public void clearAll(boolean resetSelection) {
		this.sections.clear();
		if (resetSelection) {
			this.selectionMap.clear();
			this.pendingSection = -1;
			this.pendingRow = -1;
			this.clickedSection = -1;
			this.clickedRow = -1;
		}
	}

	/**
	 * Before a section is removed: its selection is dropped and the selection of the sections
	 * after it moves up by one.
	 */
	public void removeSection(int sectionIndex, boolean keepSelection) {
		// A new map is built because the keys change. Example: removing section 1 when sections 0,
		// 1 and 2 have selections keeps 0, drops 1 and moves 2 to 1.
		LinkedHashMap moved = new LinkedHashMap();
		Iterator keys = this.selectionMap.keySet().iterator();
		while (keys.hasNext()) {
			Integer key = (Integer) keys.next();
			if (key.intValue() < sectionIndex) {
				moved.put(key, this.selectionMap.get(key));
			} else if (key.intValue() > sectionIndex) {
				moved.put(Integer.valueOf(key.intValue() - 1), this.selectionMap.get(key));
			}
		}
		this.selectionMap.clear();
		this.selectionMap.putAll(moved);
	}

	protected void setMode(int mode) {
		// The selection is cleared only when the mode actually changes. A single selection stores
		// an Integer row per section, a multiple one a list of Integers, so old entries would not
		// fit the new mode.
		if (this.mode != mode) {
			this.selectionMap.clear();
		}
		this.mode = mode;
	}

	/**
	 * Applies the list properties this class keeps; subclasses add the ones of their views.
	 */
	protected void onPropertyChanged(Object key, Object value) {
		this.applyListProperty(key, value);
	}

	private void applyListProperty(Object key, Object value) {
		// A nil value becomes null, so each property falls back to its reset value.
		value = value == LuaNil.nil ? null : value;
		if (key == anN) {
			// Lua numbers arrive as Double.
			this.setMode(value != null ? ((Double) value).intValue() : 0);
		} else if (key == anO) {
			this.selectionMap.clear();
			this.pendingSection = -1;
			this.pendingRow = -1;
			if (value != null) {
				// The value is {section, row}; {0, 3} selects row 3 of section 0.
				this.pendingSection = ((Double) ((LuaTable) value).list.get(0)).intValue();
				this.pendingRow = ((Double) ((LuaTable) value).list.get(1)).intValue();
				this.selectionMap.put(Integer.valueOf(this.pendingSection), Integer.valueOf(this.pendingRow));
			}
			// The selected position follows the pending one, so nil sets both to -1.
			this.selectedSection = this.pendingSection;
			this.selectedRow = this.pendingRow;
		} else if (key == anM) {
			this.selectionMap.clear();
			// The value is a list of {section, {rows}}; {{0, {1, 2}}} maps section 0 to rows [1,
			// 2].
			for (int i = 0; value != null && i < ((LuaTable) value).list.size(); ++i) {
				LuaTable entry = (LuaTable) ((LuaTable) value).list.get(i);
				ArrayList rows = new ArrayList();
				Vector indices = ((LuaTable) entry.list.get(1)).list;
				for (int j = 0; j < indices.size(); ++j) {
					rows.add(Integer.valueOf(((Double) indices.get(j)).intValue()));
				}
				this.selectionMap.put(Integer.valueOf(((Double) entry.list.get(0)).intValue()), rows);
			}
		} else if (key == anP) {
			this.focusSection = value != null ? ((Double) ((LuaTable) value).list.get(0)).intValue() : -1;
			this.focusRow = value != null ? ((Double) ((LuaTable) value).list.get(1)).intValue() : -1;
		} else if (key == anT) {
			this.highlightSelection = value != null && ((Boolean) value).booleanValue();
		} else if (key == anY) {
			this.selectedImage = value;
		} else if (key == anX) {
			this.unselectedImage = value;
		}
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		String property = ((String) key).intern();
		if (property == ATTR_ON_SELECTION) {
			this.callback = value;
		} else if (property == KEY_INITIAL_DATA) {
			// Data is shown only once the widget is in the restore state. createWidget sets that
			// state before loadInitialData.
			if (this.widgetState == KONY_WIDGET_RESTORE) {
				this.setData(value instanceof LuaTable ? (LuaTable) value : null);
			}
		} else {
			this.onPropertyChanged(property, value);
		}
	}

	@Override
	final void setData(LuaTable data) {
		// onTableSet keeps the selection map; removeAll is the path that drops it.
		this.onTableSet(data);
		this.refreshRows();
	}

	public final void addAll(LuaTable rows) {
		this.onTableAppended(rows);
		this.refreshRows();
	}

	public final void appendTable(LuaTable rows) {
		this.addAll(rows);
	}

	private static LuaTable listOf(LuaTable item) {
		LuaTable list = new LuaTable();
		list.list.add(item);
		return list;
	}

	public final void addSectionAt(LuaTable section, int sectionIndex) {
		this.insertSections(listOf(section), sectionIndex);
	}

	private void insertSections(LuaTable sections, int sectionIndex) {
		this.insertAt(sections, sectionIndex, true);
		this.onTableInserted(sections);
		this.refreshRows();
	}

	/** Puts the section ({header, rows}) in place of the one at a section index. */
	public final void replaceRows(LuaTable section, int sectionIndex) {
		this.removeSection(sectionIndex, true);
		this.insertAt(listOf(section), sectionIndex, true);
		this.onTableReplaced(section);
		this.refreshRows();
	}

	public final void removeSectionAt(int sectionIndex) {
		this.removeSection(sectionIndex, true);
		this.onTableRemoved(null);
		this.refreshRows();
	}

	public final void addDataAt(LuaTable row, int rowIndex, int sectionIndex) {
		this.addRowsFrom(listOf(row), sectionIndex, rowIndex, true);
	}

	/**
	 * Inserts the rows of the table from rowIndex on in a section (the first section is made when
	 * there is none); shows the rows again when refresh is set.
	 */
	public final void addRowsFrom(LuaTable rows, int sectionIndex, int rowIndex, boolean refresh) {
		// An empty list gets one section so that section 0 can take rows. Any other section index
		// must already exist.
		if (this.sections.size() == 0) {
			ListBoxSection section = this.createSection();
			section.rows = new Vector();
			this.sections.add(section);
		}
		Vector sectionRows = ((ListBoxSection) this.sections.get(sectionIndex)).rows;
		for (int i = 0; i < rows.list.size(); ++i) {
			// The offset i keeps the rows in the order the table gives them.
			this.addRowFromTable((LuaTable) rows.list.get(i), sectionRows, rowIndex + i, sectionIndex);
		}
		if (refresh) {
			this.refreshRows();
		}
	}

	public final void removeAt(int rowIndex, int sectionIndex) {
		this.removeRow(((ListBoxSection) this.sections.get(sectionIndex)).rows, rowIndex, sectionIndex);
		this.refreshRows();
	}

	/**
	 * Removes the rows from..to of the first section (the rows of a list without sections); shows
	 * the rows again when refresh is set.
	 */
	public final void removeRange(int from, int to, boolean refresh) {
		// Only section 0 is touched, whatever sections the list has.
		this.removeRowRange(((ListBoxSection) this.sections.get(0)).rows, from, to, 0);
		if (refresh) {
			this.refreshRows();
		}
	}

	public final void setDataAt(LuaTable row, int rowIndex, int sectionIndex) {
		this.updateRows(listOf(row), sectionIndex, rowIndex);
	}

	/**
	 * Replaces the rows of a section from rowIndex on with the rows of the table.
	 */
	public final void updateRows(LuaTable rows, int sectionIndex, int rowIndex) {
		Vector sectionRows = ((ListBoxSection) this.sections.get(sectionIndex)).rows;
		Vector replaced = new Vector(rows.list.size());
		for (int i = 0; i < rows.list.size(); ++i) {
			// Each row is removed and then added at the same index, so it keeps its position. Rows
			// {a, b} at rowIndex 2 replace rows 2 and 3.
			this.removeRow(sectionRows, rowIndex + i, sectionIndex);
			this.addRowFromTable((LuaTable) rows.list.get(i), sectionRows, rowIndex + i, sectionIndex);
			// This reads back the entry the subclass stored, not the table passed in.
			replaced.add(sectionRows.get(rowIndex + i));
		}
		this.onRowsReplaced(replaced);
		this.refreshRows();
	}

	public final void removeAll() {
		// Null data clears the rows and the selection and adds nothing.
		this.onDataReset(null);
		this.refreshRows();
	}

	/**
	 * The rows as the script gives them: the row tables, or for a list with sections
	 * {header, rows} per section.
	 */
	public LuaTable getDataTable() {
		LuaTable data = new LuaTable();
		LuaTable headers = this.getHeaderTable();
		for (int i = 0; i < this.sections.size(); ++i) {
			LuaTable rows = new LuaTable();
			Vector entries = ((ListBoxSection) this.sections.get(i)).rows;
			// A section may have no row vector; it then gives an empty row table.
			for (int j = 0; entries != null && j < entries.size(); ++j) {
				rows.list.add(((WidgetEntry) entries.get(j)).values);
			}
			if (this.sectioned) {
				LuaTable section = new LuaTable();
				// getHeaderTable gives one header per section, so index i matches.
				section.list.add(headers.list.get(i));
				section.list.add(rows);
				data.list.add(section);
			} else {
				// Without sections, the rows of all sections are joined into one list.
				data.list.addAll(rows.list);
			}
		}
		return data;
	}

	/**
	 * The header of each section: its title, the data of its header template, or nil.
	 */
	public LuaTable getHeaderTable() {
		LuaTable headers = new LuaTable();
		for (int i = 0; i < this.sections.size(); ++i) {
			ListBoxSection section = (ListBoxSection) this.sections.get(i);
			// The title comes before the template data. nil keeps the entry, so each index still
			// matches its section.
			headers.list.add(section.id != null ? section.id : section.values != null ? section.values : LuaNil.nil);
		}
		return headers;
	}

	/**
	 * Takes the paged view of a subclass as this list's view and hands it the list's selection
	 * mode and drag events; createWidget shows it.
	 */
	protected final void setListAdapter(RecyclerListView view) {
		this.listHost = view;
		view.setMode(this.mode);
		view.setDataSource(new ListBoxDragForwarder(this));
	}

	/**
	 * Shows the view set by setListAdapter: the list is restored, its data loaded and the view
	 * started.
	 */
	protected void createWidget() {
		// This relies on setListAdapter having run first.
		this.widgetView = this.listHost.getView();
		// The restore state is set before loadInitialData, so data applied during loading is
		// shown.
		this.widgetState = KONY_WIDGET_RESTORE;
		this.loadInitialData();
		this.listHost.onStart();
	}

	@Override
	public View getWidget() {
		// The view is built on the first request only.
		if (this.widgetView == null) {
			this.createWidget();
		}
		return this.widgetView;
	}

	/**
	 * Takes the rows again in an adapter that keeps what it shows; the other lists' adapters read
	 * the rows as they are.
	 */
	protected void refreshAdapter() {
	}

	/**
	 * The template of a row: its own, else the list's row template.
	 */
	final LuaWidget resolveWidget(Hashtable row) {
		Object template = row.get(KEY_TEMPLATE);
		if (!(template instanceof LuaWidget)) {
			template = this.getTable(KEY_ROW_TEMPLATE);
		}
		return template instanceof LuaWidget ? (LuaWidget) template : placeholder;
	}

	final LuaWidget resolveSectionWidget(Hashtable header) {
		Object template = header.get(KEY_TEMPLATE);
		if (!(template instanceof LuaWidget)) {
			template = this.getTable(KEY_SECTION_TEMPLATE);
		}
		return template instanceof LuaWidget ? (LuaWidget) template : sectionPlaceholder;
	}

	/**
	 * The accessibility settings of a row, kept beside its data.
	 */
	final LuaTable resolveWidgetTable(Hashtable row, LuaWidget widget) {
		Object config = row.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		return config instanceof LuaTable ? (LuaTable) config : null;
	}

	final GestureContainerWidget createRowTemplate() {
		return (GestureContainerWidget) this.getTable(KEY_ROW_TEMPLATE);
	}

	/**
	 * The state of a new row: its skin and enabled flag from the row data; in the selection modes
	 * a check icon showing the unselected image.
	 */
	final RowStateHolder createRowStateHolder(LuaTable row) {
		RowStateHolder state = new RowStateHolder();
		Object skin = row.getTable(KEY_ROW_SKIN);
		state.skin = skin instanceof WidgetStyle ? (WidgetStyle) skin : null;
		// Only an explicit false disables the row; a missing or nil value leaves it enabled.
		state.enabled = row.getTable(KEY_ENABLED) != Boolean.FALSE;
		state.clickable = state.enabled;
		// A check icon is made only in selection modes 1 and 2, and only once the widget is
		// restored.
		if ((this.mode == 1 || this.mode == 2) && this.widgetState == KONY_WIDGET_RESTORE) {
			ImageLoaderView icon = new ImageLoaderView(KonyMain.getActContext());
			if (this.unselectedImage instanceof String) {
				icon.setUrl((String) this.unselectedImage);
			}
			state.checkIcon = icon;
		}
		return state;
	}

	/**
	 * Sets the row template copy from the row data (see RefreshAction.applyToRow).
	 */
	final void bindRowData(GestureContainerWidget row, Hashtable data, LuaWidget template) {
		// When there is no copy, the template itself receives the data.
		RefreshAction.applyToRow(row != null ? row : (GestureContainerWidget) template, data, null);
	}

	/**
	 * Drops the state of a row that is being removed.
	 */
	final void releaseRow(int sectionIndex, int rowIndex) {
		Vector rows = ((ListBoxSection) this.sections.get(sectionIndex)).rows;
		// An index out of range, or an entry that is not a RowItem, is left alone.
		if (rowIndex >= 0 && rowIndex < rows.size() && rows.get(rowIndex) instanceof RowItem) {
			RowStateHolder state = ((RowItem) rows.get(rowIndex)).rowState;
			if (state != null) {
				state.cleanup();
			}
		}
	}

	/**
	 * Lets go of the row widgets held for the hidden list.
	 */
	@Override
	public void releaseResources() {
		// The list is emptied after the release so the same widgets are not released twice.
		if (this.detachedWidgets.size() > 0) {
			LuaValues.releaseWidgets(this, this.detachedWidgets);
			this.detachedWidgets.clear();
		}
	}
}
