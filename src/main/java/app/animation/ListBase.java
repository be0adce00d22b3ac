package app.animation;

import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.ImageLoaderView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetInfoProvider;
import com.solvavo.api.ui.WidgetStyle;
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
	ArrayList detachedWidgets = new ArrayList();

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
				this.applyListProperty(((String) key).intern(), properties.map.get(key));
			}
		}
	}

	@Override
	final int getMode() {
		return this.mode;
	}

	protected abstract void setupLayout();

	protected abstract void refreshRows();

	protected abstract Section2 createSection();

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

	/** Inserts the sections of the table at a section index. */
	public void insertAt(LuaTable sections, int sectionIndex, boolean keepSelection) {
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
		value = value == LuaNil.nil ? null : value;
		if (key == anN) {
			this.setMode(value != null ? ((Double) value).intValue() : 0);
		} else if (key == anO) {
			this.selectionMap.clear();
			this.pendingSection = -1;
			this.pendingRow = -1;
			if (value != null) {
				this.pendingSection = ((Double) ((LuaTable) value).list.get(0)).intValue();
				this.pendingRow = ((Double) ((LuaTable) value).list.get(1)).intValue();
				this.selectionMap.put(Integer.valueOf(this.pendingSection), Integer.valueOf(this.pendingRow));
			}
			this.selectedSection = this.pendingSection;
			this.selectedRow = this.pendingRow;
		} else if (key == anM) {
			this.selectionMap.clear();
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
			if (this.widgetState == KONY_WIDGET_RESTORE) {
				this.setData(value instanceof LuaTable ? (LuaTable) value : null);
			}
		} else {
			this.onPropertyChanged(property, value);
		}
	}

	@Override
	final void setData(LuaTable data) {
		this.onTableSet(data);
		this.refreshRows();
	}

	public final void addAll(LuaTable rows) {
		this.onTableAppended(rows);
		this.refreshRows();
	}

	public final void addSectionAt(LuaTable section, int sectionIndex) {
		LuaTable sections = new LuaTable();
		sections.list.add(section);
		this.insertAt(sections, sectionIndex, true);
		this.onTableInserted(sections);
		this.refreshRows();
	}

	public final void removeSectionAt(int sectionIndex) {
		this.removeSection(sectionIndex, true);
		this.onTableRemoved(null);
		this.refreshRows();
	}

	public final void addDataAt(LuaTable row, int rowIndex, int sectionIndex) {
		if (this.sections.size() == 0) {
			Section2 section = this.createSection();
			section.rows = new Vector();
			this.sections.add(section);
		}
		this.addRowFromTable(row, ((Section2) this.sections.get(sectionIndex)).rows, rowIndex, sectionIndex);
		this.refreshRows();
	}

	public final void removeAt(int rowIndex, int sectionIndex) {
		this.removeRow(((Section2) this.sections.get(sectionIndex)).rows, rowIndex, sectionIndex);
		this.refreshRows();
	}

	public final void setDataAt(LuaTable row, int rowIndex, int sectionIndex) {
		Vector rows = ((Section2) this.sections.get(sectionIndex)).rows;
		this.removeRow(rows, rowIndex, sectionIndex);
		this.addRowFromTable(row, rows, rowIndex, sectionIndex);
		Vector replaced = new Vector(1);
		replaced.add(rows.get(rowIndex));
		this.onRowsReplaced(replaced);
		this.refreshRows();
	}

	public final void removeAll() {
		this.onDataReset(null);
		this.refreshRows();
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
		state.enabled = row.getTable(KEY_ENABLED) != Boolean.FALSE;
		state.clickable = state.enabled;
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
		RefreshAction.applyToRow(row != null ? row : (GestureContainerWidget) template, data, null);
	}

	/**
	 * Drops the state of a row that is being removed.
	 */
	final void releaseRow(int sectionIndex, int rowIndex) {
		Vector rows = ((Section2) this.sections.get(sectionIndex)).rows;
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
		if (this.detachedWidgets.size() > 0) {
			LuaValues.releaseWidgets(this, this.detachedWidgets);
			this.detachedWidgets.clear();
		}
	}
}
