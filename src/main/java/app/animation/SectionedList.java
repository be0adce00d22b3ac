/*
 * Keeps a sectioned list's data in two linked shapes: each section's own row items, and one flat
 * Vector of RowInfo entries holding each section header followed by its rows in display order.
 * Insert, remove and replace paths update both shapes and renumber the flat, section and row
 * indices that IndexMapper and the selection code read. Headers and rows get a key index from a
 * shared list of distinct widgets or titles. Selection lives in RowInfo flags, rebuilt from the
 * selection map or the pending row after table changes. In the widget-restore state the selected
 * flat position is shifted by the anchor mode and re-applied through the subclass's refreshRows
 * and applyRowPosition.
 */
package app.animation;

import android.widget.BaseAdapter;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetInfoProvider;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class SectionedList extends ListBase {
	public static int instanceCount = 0;
	/**
	 * Type id given to sections whose header is a widget table; title headers get 0.
	 */
	private static int TYPE_TABLE = 1;
	/**
	 * Anchor modes decide how the restored selected flat index moves after inserts and removals:
	 * ANCHOR_FIRST mostly resets it to 0, while ANCHOR_END and NONE shift it past the entries
	 * added or removed before it.
	 */
	private static int ANCHOR_FIRST = 1000;
	private static int ANCHOR_END = 1001;
	private static int NONE = 1002;
	private BaseAdapter adapter = null;
	/**
	 * Built over the same rows and sections objects, which is why those lists are emptied in place
	 * rather than reassigned.
	 */
	protected IndexMapper indexMapper;
	/**
	 * Distinct header and row keys, either widgets or the string "title"; an entry's keyIndex is
	 * its position here.
	 */
	protected ArrayList keys = new ArrayList();
	/**
	 * Flat display order of RowInfo, with each section's header, when present, followed by its
	 * rows. For a row, flatIndex holds the flat position where its section starts, not its own
	 * position.
	 */
	protected Vector rows = new Vector();
	private int anchorMode = NONE;
	private int pendingCount = 0;
	/**
	 * The single selected row in mode 1; mode 2 marks rows only through their flags.
	 */
	private RowInfo selectedRowInfo;
	/**
	 * Operation code for updateRowIndex; 0 means insert.
	 */
	private int OP_REMOVE = 1;

	public SectionedList(final LuaTable properties, final long handle) {
		super(properties, handle);
		this.initView();
	}

	public SectionedList(final LuaTable initialData, final LuaTable properties,
			final LuaTable eventTargets, final long handle) {
		super(initialData, properties, eventTargets, handle);
		this.initView();
	}

	/**
	 * Builds a RowItem and RowInfo for each non-empty table in vector and appends the items to
	 * section.rows. A widget table is resolved only when a widget is found.
	 */
	private void addRows(final Vector vector, final int sectionIndex, final int flatIndex,
			final ListBoxSection section) {
		final int size = vector.size();
		Vector sectionRows = section.rows;
		if (sectionRows == null) {
			sectionRows = section.rows = new Vector(size);
		}
		final int size2 = sectionRows.size();
		// Rows go in directly after the section header at flatIndex, or at flatIndex when the
		// section has no header, each one after the previous, so their order is kept.
		int n2 = (((SectionItem) section).header != null) ? flatIndex + 1 : flatIndex;
		for (int i = 0; i < size; ++i) {
			final Object element = vector.elementAt(i);
			if (((LuaTable) element).map.size() != 0) {
				final Hashtable map = ((LuaTable) element).map;
				final LuaWidget widget = this.resolveWidget(map);
				LuaTable resolveWidgetTable = null;
				if (widget != null) {
					resolveWidgetTable = this.resolveWidgetTable(map, widget);
				}
				final RowInfo row = new RowInfo(this);
				row.flatIndex = flatIndex;
				row.sectionIndex = sectionIndex;
				// Read before sectionRows.add below, so rows appended to a section that already
				// has 2 rows get indices 2, 3 and so on.
				row.rowIndex = sectionRows.size();
				row.keyIndex = this.keyIndexOf(widget);
				final RowItem item = new RowItem(this, widget, (LuaTable) element, row,
						this.createRowStateHolder((LuaTable) element), resolveWidgetTable);
				row.item = item;
				// a flat index of -1 appends the rows at the end of the flat list
				if (flatIndex == -1) {
					this.rows.add(row);
				} else {
					this.rows.add(n2, row);
					++n2;
				}
				sectionRows.add(item);
			}
		}
	}

	/**
	 * Inserts (n == 0) or removes (n == OP_REMOVE) one entry of rows at the flat position of
	 * (sectionIndex, rowIndex), then renumbers the entries after it. Later rows of the same
	 * section shift rowIndex by one, and entries of later sections shift flatIndex by one.
	 * Example: inserting at row 1 of section 1 moves its old rows 1 and 2 to 2 and 3, and moves
	 * every entry of section 2 one flat slot down. Out-of-range positions and other n values
	 * change nothing.
	 */
	private void updateRowIndex(final RowInfo row, final int sectionIndex, final int rowIndex,
			final int n) {
		boolean b = false;
		int start;
		if (n == 0) {
			if (this.sectioned) {
				// Rows carry their section's header position, so the new row copies it; this
				// relies on the section having a header.
				row.flatIndex = ((SectionItem) this.sections.get(sectionIndex)).header.flatIndex;
			}
			final int mapIndex = this.indexMapper.mapIndex(sectionIndex, rowIndex);
			// A position equal to the size is allowed so a row can be appended at the very end.
			if (mapIndex < 0 || mapIndex > this.rows.size()) {
				return;
			}
			this.rows.add(mapIndex, row);
			// Renumbering starts after the new entry, so its own rowIndex is not bumped.
			start = mapIndex + 1;
		} else if (n == this.OP_REMOVE) {
			final int mapIndex2 = this.indexMapper.mapIndex(sectionIndex, rowIndex);
			if (mapIndex2 < 0 || mapIndex2 >= this.rows.size()) {
				return;
			}
			if (this.rows.remove(mapIndex2) != null) {
				b = true;
			}
			if (!b) {
				return;
			}
			// the row after the removed one now sits at the removed position
			start = mapIndex2;
		} else {
			return;
		}
		for (int size = this.rows.size(), i = start; i < size; ++i) {
			final RowInfo rowInfo = (RowInfo) this.rows.get(i);
			if (rowInfo.sectionIndex == sectionIndex && rowInfo.rowIndex >= rowIndex) {
				if (n == 0) {
					++rowInfo.rowIndex;
				} else if (n == this.OP_REMOVE) {
					--rowInfo.rowIndex;
				}
			} else if (rowInfo.sectionIndex > sectionIndex) {
				if (n == 0) {
					++rowInfo.flatIndex;
				} else if (n == this.OP_REMOVE) {
					--rowInfo.flatIndex;
				}
			}
		}
	}

	/**
	 * Returns the position of o in keys, appending it first when it is absent, so equal keys share
	 * one index. For example, keys [A, B] and a new key C give 2.
	 */
	private int keyIndexOf(final Object o) {
		int index = this.keys.indexOf(o);
		if (index == -1) {
			this.keys.add(o);
			index = this.keys.size() - 1;
		}
		return index;
	}

	/**
	 * Rebuilds rows in the subclass before moving to index, so the position applies to the
	 * refreshed list.
	 */
	private void restoreSelection(final int index) {
		this.refreshRows();
		this.applyRowPosition(index);
	}

	/**
	 * sections must exist before IndexMapper is built over it.
	 */
	private void initView() {
		this.sections = new Vector(1);
		this.indexMapper = new IndexMapper(this.rows, this.sections, this);
		this.setupLayout();
		if (this.initialData != null) {
			this.loadInitialData();
		}
	}

	/**
	 * Clears the selected flag on every flat entry, headers included, drops each row state's
	 * active row and forgets the single selection.
	 */
	private void clearSelectionFlags() {
		if (this.rows == null) {
			return;
		}
		this.selectedRowInfo = null;
		final Vector rows = this.rows;
		for (int size = rows.size(), i = 0; i < size; ++i) {
			final RowInfo rowInfo = (RowInfo) rows.get(i);
			rowInfo.selected = false;
			final Object item = rowInfo.item;
			if (item instanceof RowItem) {
				final RowStateHolder rowState = ((RowItem) item).rowState;
				if (rowState != null) {
					rowState.activeRow = null;
				}
			}
		}
	}

	/**
	 * Marks rows as selected from selectionMap, skipping sections or rows that are out of range.
	 * In mode 1 only the first key the HashMap iterator yields is used, and its value is one row
	 * index. In mode 2 each key maps to a list of row indices, and selectedRowInfo is left unset.
	 */
	private void selectFromMap() {
		if (this.selectionMap == null || this.selectionMap.isEmpty() || this.sections == null
				|| this.sections.isEmpty()) {
			return;
		}
		final HashMap selectionMap = this.selectionMap;
		final Iterator<Integer> iterator = (Iterator<Integer>) selectionMap.keySet().iterator();
		if (this.mode == 1) {
			if (iterator.hasNext()) {
				final Integer n = iterator.next();
				if (n < this.sections.size()) {
					final Integer n2 = (Integer) selectionMap.get(n);
					if (n2 != null) {
						final ListBoxSection section = (ListBoxSection) this.sections.get(n);
						if (n2 < section.rows.size()) {
							final RowInfo row = ((RowItem) section.rows.get(n2)).row;
							row.selected = true;
							this.selectedRowInfo = row;
						}
					}
				}
			}
		} else if (this.mode == 2) {
			final Vector sections = this.sections;
			while (iterator.hasNext()) {
				final Integer n3 = iterator.next();
				if (n3 < sections.size()) {
					final ArrayList<Integer> list = (ArrayList<Integer>) selectionMap.get(n3);
					if (list != null) {
						final ListBoxSection section2 = (ListBoxSection) sections.get(n3);
						for (int size = list.size(), i = 0; i < size; ++i) {
							final Integer n4 = list.get(i);
							if (n4 < section2.rows.size()) {
								((RowItem) section2.rows.get(n4)).row.selected = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Selects the row named by pendingSection and pendingRow; -1 in either means nothing is
	 * pending, and a row index past the section is ignored.
	 */
	private void selectSingleRow() {
		if (this.pendingSection == -1 || this.pendingRow == -1 || this.sections == null
				|| this.pendingSection >= this.sections.size()) {
			return;
		}
		final SectionItem sectionItem = (SectionItem) this.sections.get(this.pendingSection);
		if (this.pendingRow < sectionItem.rows.size()) {
			final RowInfo row = ((RowItem) sectionItem.rows.get(this.pendingRow)).row;
			row.selected = true;
			this.selectedRowInfo = row;
		}
	}

	/**
	 * Renumbers headers and rows from section n onward, with section n starting at flat position
	 * n2; each section takes one header slot plus its rows. Example: n2 = 7 and a section of 3
	 * rows put the next header at 11. Every section from n on must have a header, and rowIndex
	 * values are left unchanged.
	 */
	private void reindexFrom(final int n, int n2) {
		for (int size = this.sections.size(), i = n; i < size; ++i) {
			final SectionItem sectionItem = (SectionItem) this.sections.get(i);
			final RowInfo header = sectionItem.header;
			header.flatIndex = n2;
			header.sectionIndex = i;
			final Vector rows = sectionItem.rows;
			for (int size2 = rows.size(), j = 0; j < size2; ++j) {
				final RowInfo row = ((RowItem) rows.get(j)).row;
				row.flatIndex = n2;
				row.sectionIndex = i;
			}
			n2 += rows.size() + 1;
		}
	}

	/**
	 * Both indices must be in range, since Vector.get throws otherwise.
	 */
	public final boolean isRowSelected(final int n, final int n2) {
		return ((RowItem) ((ListBoxSection) this.sections.get(n)).rows.get(n2)).row.selected;
	}

	/**
	 * Returns null instead of throwing for an out-of-range section or row, or for a section
	 * without a row list.
	 */
	protected final RowInfo getRow(final int n, final int n2) {
		if (this.sections.isEmpty()) {
			return null;
		}
		if (this.sections.size() <= 0 || n < 0 || n >= this.sections.size()) {
			return null;
		}
		final SectionItem sectionItem = (SectionItem) this.sections.get(n);
		if (n2 >= 0 && sectionItem.rows != null && n2 < sectionItem.rows.size()) {
			return ((RowItem) sectionItem.rows.get(n2)).row;
		}
		return null;
	}

	/**
	 * Removes rows n through n2 of one section's vector together with their flat entries, and
	 * returns how many flat entries were removed. In a sectioned list both ends are mapped to flat
	 * positions through indexMapper, and an n2 equal to the vector size is clamped to its last
	 * row. Otherwise the row indices are used as flat positions. Clicked and pending positions
	 * inside the range are reset to -1, and those after it move up by the count.
	 */
	@Override
	protected final int removeRowRange(final Vector vector, final int n, final int n2,
			final int n3) {
		final int size = vector.size();
		int n4 = n;
		int n5 = n2;
		if (this.sectioned) {
			int n6;
			if (size == n2) {
				n6 = n2 - 1;
			} else {
				n6 = n2;
			}
			final RowInfo row = ((RowItem) vector.get(n)).row;
			final RowInfo row2 = ((RowItem) vector.get(n6)).row;
			n4 = this.indexMapper.mapIndex(row.sectionIndex, row.rowIndex);
			n5 = this.indexMapper.mapIndex(row2.sectionIndex, row2.rowIndex);
		}
		// Exclusive end for clearing vector, capped at its size.
		int n7 = n2 + 1;
		if (n7 > size) {
			n7 = size;
		}
		final int n8 = n5 + 1;
		int n9 = n8;
		if (!this.sectioned) {
			n9 = n8;
			if (n8 > size) {
				n9 = size;
			}
		}
		final List subList = this.rows.subList(n4, n9);
		final int size2 = subList.size();
		// Example: removing rows 2 to 4 of the clicked section turns a clicked row 6 into 3.
		if (size2 > 0) {
			final RowInfo row3 = (RowInfo) subList.get(0);
			final RowInfo row4 = (RowInfo) subList.get(size2 - 1);
			if (this.clickedSection == row3.sectionIndex) {
				if (this.clickedRow >= row3.rowIndex && this.clickedRow <= row4.rowIndex) {
					this.clickedSection = -1;
					this.clickedRow = -1;
				} else if (this.clickedRow > row4.rowIndex) {
					this.clickedRow -= size2;
				}
			}
			if (this.pendingSection == row3.sectionIndex) {
				if (this.pendingRow >= row3.rowIndex && this.pendingRow <= row4.rowIndex) {
					this.pendingSection = -1;
					this.pendingRow = -1;
				} else if (this.pendingRow > row4.rowIndex) {
					this.pendingRow -= size2;
				}
			}
			// Each row is released while its indices still describe the old layout, before the
			// lists are cleared.
			for (int i = 0; i < size2; ++i) {
				final RowInfo row5 = (RowInfo) subList.get(i);
				this.releaseRow(row5.sectionIndex, row5.rowIndex);
			}
		}
		subList.clear();
		vector.subList(n, n7).clear();
		// Full rebuild: each header advances by the previous section's row count plus one, and
		// each row gets its position within its section.
		if (this.sectioned) {
			final int size3 = this.sections.size();
			int n10 = 0;
			for (int j = 0; j < size3; ++j) {
				final SectionItem sectionItem = (SectionItem) this.sections.elementAt(j);
				sectionItem.header.flatIndex = n10;
				sectionItem.header.sectionIndex = j;
				for (int size4 = sectionItem.rows.size(), k = 0; k < size4; ++k) {
					final RowInfo row6 = ((RowItem) sectionItem.rows.get(k)).row;
					row6.flatIndex = n10;
					row6.sectionIndex = j;
					row6.rowIndex = k;
				}
				n10 += sectionItem.rows.size() + 1;
			}
		} else {
			for (int size5 = this.rows.size(), l = 0; l < size5; ++l) {
				((RowInfo) this.rows.get(l)).rowIndex = l;
			}
		}
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			this.restoreSelection(this.getSelectedIndex());
		}
		return size2;
	}

	public void setAdapter(final BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void insertAt(final LuaTable luaTable, final int n, final boolean b) {
		if (n < 0) {
			return;
		}
		// size becomes the index where the new sections start, clamped to the old section count.
		int size = this.sections.size();
		if (n < size) {
			size = n;
		}
		final int size2 = this.rows.size();
		super.insertAt(luaTable, n, b);
		// Number of flat entries the insert added, header slots included.
		final int abs = Math.abs(size2 - this.rows.size());
		final int n2 = luaTable.list.size() + n;
		SectionItem sectionItem = null;
		// Sections after the inserted block restart right after the last inserted section's header
		// and rows.
		if (n2 < this.sections.size()) {
			final SectionItem sectionItem2 = (SectionItem) this.sections.get(n2 - 1);
			sectionItem = sectionItem2;
			this.reindexFrom(n2, sectionItem2.rows.size() + sectionItem2.header.flatIndex + 1);
		}
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			int n3 = this.getSelectedIndex();
			// Read at the old selected position in the grown list, to tell whether the selection
			// lies at or after the inserted sections.
			final int sectionIndex = ((RowInfo) this.rows.get(n3)).sectionIndex;
			final int n4 = n3;
			if (sectionItem != null) {
				if (this.anchorMode == SectionedList.ANCHOR_FIRST) {
					n3 = n4;
					if (sectionIndex >= size) {
						n3 = abs - 1 + n4;
					}
				} else if (this.anchorMode == SectionedList.ANCHOR_END) {
					// Example: a selection at 9 in or after the inserted sections, with 5 entries
					// added, moves to 14; a selection before them moves to 10.
					n3 = n4;
					if (sectionIndex >= size) {
						n3 = n4 + abs;
					} else {
						n3 = n4 + 1;
					}
				} else {
					n3 = n4;
					if (sectionIndex >= size) {
						n3 = n4 + abs;
					}
				}
			} else if (this.anchorMode == SectionedList.ANCHOR_END) {
				// With no section after the inserted block, a selection in an earlier section
				// moves by one, and one in the first inserted section stays put.
				if (sectionIndex > size) {
					n3 = n4 + abs;
				} else if (sectionIndex < size) {
					n3 = n4 + 1;
				} else {
					n3 = n4;
				}
			} else {
				n3 = n4;
			}
			this.restoreSelection(n3);
		}
	}

	/**
	 * Builds a row from luaTable and places it at rowIndex in the section's vector, appending when
	 * rowIndex is past the end. It then inserts the row's flat entry and shifts the indices after
	 * it. Widgets other than the placeholder are retained for this list.
	 */
	@Override
	public final void addRowFromTable(final LuaTable luaTable, final Vector vector,
			final int rowIndex, final int sectionIndex) {
		final RowInfo rowInfo = new RowInfo(this, sectionIndex, rowIndex);
		final Hashtable map = luaTable.map;
		final LuaWidget widget = this.resolveWidget(map);
		if (widget != ListBase.placeholder) {
			LuaValues.retainWidget(this, widget);
		}
		final LuaTable resolveWidgetTable = this.resolveWidgetTable(map, widget);
		final RowItem rowItem = new RowItem(this, widget, luaTable, rowInfo,
				this.createRowStateHolder(luaTable), resolveWidgetTable);
		rowInfo.item = rowItem;
		rowInfo.keyIndex = this.keyIndexOf(widget);
		if (rowIndex < vector.size()) {
			vector.add(rowIndex, rowItem);
		} else {
			vector.add(rowItem);
		}
		this.updateRowIndex(rowInfo, sectionIndex, rowIndex, 0);
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			final int selectedIndex = this.getSelectedIndex();
			int index;
			// Example: with the selection at 7 and the new row mapped to 5, the restored index is
			// 8; ANCHOR_FIRST returns to 0.
			if (this.anchorMode == SectionedList.ANCHOR_FIRST) {
				index = 0;
			} else if (selectedIndex >= this.indexMapper.mapIndex(sectionIndex, rowIndex)) {
				index = selectedIndex + 1;
			} else {
				index = selectedIndex;
			}
			this.restoreSelection(index);
		}
	}

	/**
	 * Releases the row's widget unless it is null or the placeholder, removes its flat entry and
	 * shifts later indices, then drops the row from the section's vector.
	 */
	@Override
	public final void removeRow(final Vector vector, final int rowIndex, final int sectionIndex) {
		final LuaWidget widget = ((RowItem) vector.elementAt(rowIndex)).widget;
		if (widget != null && widget != ListBase.placeholder) {
			LuaValues.releaseWidget(this, widget);
			if (this.detachedWidgets != null) {
				this.detachedWidgets.remove(widget);
			}
		}
		// Taken before either list changes, so it names the removed row's old flat position.
		final int mapIndex = this.indexMapper.mapIndex(sectionIndex, rowIndex);
		this.updateRowIndex(null, sectionIndex, rowIndex, this.OP_REMOVE);
		vector.removeElementAt(rowIndex);
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			final int selectedIndex = this.getSelectedIndex();
			int index;
			// Example: a selection at 7 with the removed row at 5 gives 6, and a selection on the
			// removed row itself also steps back by one.
			if (this.anchorMode == SectionedList.ANCHOR_FIRST) {
				index = 0;
			} else if ((this.anchorMode == SectionedList.NONE
					|| this.anchorMode == SectionedList.ANCHOR_END) && selectedIndex >= mapIndex) {
				index = selectedIndex - 1;
			} else {
				index = selectedIndex;
			}
			this.restoreSelection(index);
		}
	}

	@Override
	protected void onItemBound(final WidgetEntry widgetEntry, final LuaTable luaTable) {
		// Binding changes reach the adapter only in the widget-restore state.
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			this.notifyAdapterChanged();
		}
	}

	@Override
	protected final void onDataReset(final LuaTable luaTable) {
		super.onDataReset(luaTable);
		// Selection flags are dropped after the base class resets the data.
		this.clearSelectionFlags();
	}

	@Override
	public final void onTableAppended(final LuaTable luaTable) {
		super.onTableAppended(luaTable);
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			int index = this.getSelectedIndex();
			// ANCHOR_FIRST returns to the top, ANCHOR_END moves one entry further, and NONE keeps
			// the index.
			if (this.anchorMode == SectionedList.ANCHOR_FIRST) {
				index = 0;
			} else if (this.anchorMode == SectionedList.ANCHOR_END) {
				++index;
			}
			this.restoreSelection(index);
		}
	}

	@Override
	protected final void onTableSet(final LuaTable luaTable) {
		super.onTableSet(luaTable);
		// Flags are cleared before being rebuilt from the selection map, so stale selections do
		// not survive the change.
		this.clearSelectionFlags();
		this.selectFromMap();
	}

	@Override
	protected final void onTableInserted(final LuaTable luaTable) {
		super.onTableInserted(luaTable);
		this.clearSelectionFlags();
		// Mode 1 restores the pending single row; other modes use the selection map.
		if (this.mode == 1) {
			this.selectSingleRow();
		} else {
			this.selectFromMap();
		}
	}

	@Override
	protected final void onTableRemoved(final LuaTable luaTable) {
		super.onTableRemoved(luaTable);
		this.clearSelectionFlags();
		this.selectFromMap();
	}

	@Override
	protected final void onTableReplaced(final LuaTable luaTable) {
		super.onTableReplaced(luaTable);
		this.clearSelectionFlags();
		if (this.mode == 1) {
			this.selectSingleRow();
		} else {
			this.selectFromMap();
		}
	}

	@Override
	public void clearAll(final boolean b) {
		// rows and keys are emptied in place before the base class clears, so indexMapper keeps
		// seeing the same lists and key indices restart at 0.
		if (this.rows != null) {
			this.rows.clear();
		}
		if (this.keys != null) {
			this.keys.clear();
		}
		super.clearAll(b);
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			this.notifyAdapterChanged();
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// Selection state is dropped only in modes 1 and 2. Clearing the adapter makes later
		// notifyAdapterChanged calls do nothing.
		if (this.mode == 1 || this.mode == 2) {
			this.clearSelectionFlags();
			this.selectionCache = null;
		}
		this.adapter = null;
	}

	@Override
	protected void addSections(final Vector vector, int sectionIndex) {
		final int size = vector.size();
		this.sections.ensureCapacity(size);
		final int size2 = this.sections.size();
		if (sectionIndex == -1 || sectionIndex >= size2) {
			sectionIndex = size2;
		}
		int n;
		// n is the flat position of the first new entry. It is 0 for an empty list, just past the
		// last section when appending, or the current header position of the section being pushed
		// down.
		if (this.sections == null || this.sections.isEmpty()) {
			n = 0;
		} else {
			final int size3 = this.sections.size();
			if (sectionIndex >= size3) {
				final SectionItem sectionItem = (SectionItem) this.sections.get(size3 - 1);
				int flatIndex;
				if (sectionItem.header != null) {
					flatIndex = sectionItem.header.flatIndex + sectionItem.rows.size() + 1;
				} else {
					flatIndex = 0;
				}
				n = flatIndex;
			} else {
				final SectionItem sectionItem2 = (SectionItem) this.sections.get(sectionIndex);
				int flatIndex2;
				if (sectionItem2.header != null) {
					flatIndex2 = sectionItem2.header.flatIndex;
				} else {
					flatIndex2 = 0;
				}
				n = flatIndex2;
			}
		}
		int n3 = n;
		for (int i = 0; i < size; ++i) {
			final LuaTable luaTable = (LuaTable) vector.elementAt(i);
			if (luaTable.list.size() != 0) {
				final Object value = luaTable.list.get(0);
				SectionItem sectionItem4;
				if (value != LuaNil.nil) {
					final RowInfo rowInfo = new RowInfo(this);
					Object key;
					if (value instanceof String) {
						final String string = (String) value;
						LuaTable luaTable2 = null;
						if (luaTable.list.size() > 2) {
							final Object value2 = luaTable.list.get(2);
							if (value2 instanceof LuaTable) {
								luaTable2 = (LuaTable) value2;
							}
						}
						sectionItem4 = new SectionItem(this, string, rowInfo, 0, luaTable2);
						// All title headers share the key "title" and so share one key index.
						key = "title";
					} else if (value instanceof LuaTable) {
						final Hashtable map = ((LuaTable) value).map;
						final LuaWidget widget = this.resolveSectionWidget(map);
						key = widget;
						final LuaTable resolveWidgetTable = this.resolveWidgetTable(map, widget);
						sectionItem4 = new SectionItem(this, widget, (LuaTable) value, rowInfo,
								TYPE_TABLE, resolveWidgetTable);
					} else {
						sectionItem4 = new SectionItem(this, " ", rowInfo, 0, null);
						key = "title";
					}
					rowInfo.flatIndex = n3;
					rowInfo.sectionIndex = sectionIndex;
					rowInfo.item = sectionItem4;
					rowInfo.keyIndex = this.keyIndexOf(key);
					this.rows.add(n3, rowInfo);
				} else {
					sectionItem4 = new SectionItem(this);
				}
				final Object rowTable = luaTable.list.get(1);
				if (rowTable != null) {
					this.addRows(((LuaTable) rowTable).list, sectionIndex, n3, sectionItem4);
					// The next section starts past this section's rows, and past its header
					// below when it has one.
					n3 += sectionItem4.rows.size();
				}
				// Example: starting at 0, a header with 3 rows fills flat slots 0 to 3, and the
				// next section starts at 4.
				if (value != LuaNil.nil) {
					++n3;
				}
				// Sections already at or after sectionIndex move down but are not renumbered here.
				this.sections.add(sectionIndex, sectionItem4);
				++sectionIndex;
			}
		}
	}

	/**
	 * Moves the view to the given flat position; called after refreshRows.
	 */
	protected abstract void applyRowPosition(final int p0);

	@Override
	protected final void setMode(final int mode) {
		// Selection flags are cleared only on a real mode change, and before the base class
		// switches modes.
		if (this.mode != mode) {
			this.clearSelectionFlags();
		}
		super.setMode(mode);
	}

	/**
	 * In a sectioned list the position is first mapped through indexMapper; the result is null
	 * when it lies past the end of rows.
	 */
	protected final RowInfo getRowAt(int mapRowIndex) {
		if (this.sectioned) {
			mapRowIndex = this.indexMapper.mapRowIndex(mapRowIndex);
		}
		if (this.rows != null && mapRowIndex < this.rows.size()) {
			return (RowInfo) this.rows.get(mapRowIndex);
		}
		return null;
	}

	@Override
	protected void onPropertyChanged(final Object o, final Object o2) {
		// Some property keys notify the adapter before the base class applies the change. After
		// it, a second group re-applies the current selection and a third group notifies the
		// adapter.
		if (o == SectionedList.adz || o == SectionedList.aol || o == SectionedList.aoj
				|| o == SectionedList.aok) {
			this.notifyAdapterChanged();
		}
		super.onPropertyChanged(o, o2);
		if (o == SectionedList.anO || o == SectionedList.anM || o == SectionedList.anN
				|| o == SectionedList.anP || o == SectionedList.anT || o == SectionedList.anQ) {
			this.restoreSelection(this.getSelectedIndex());
		} else if (o == SectionedList.anY || o == SectionedList.anX
				|| o == SectionedList.anU) {
			this.notifyAdapterChanged();
		}
	}

	@Override
	public final void removeSection(int size, final boolean b) {
		if (this.sections == null) {
			return;
		}
		if (size < 0 || size >= this.sections.size()) {
			return;
		}
		// Flat position of the section's last row, or of its header when it has no rows; the
		// selection shift below is measured from here.
		int flatIndex = -1;
		if (((ListBoxSection) this.sections.get(size)).rows.size() > 0) {
			final RowInfo row = ((RowItem) ((ListBoxSection) this.sections.get(size)).rows
					.get(((ListBoxSection) this.sections.get(size)).rows.size() - 1)).row;
			flatIndex = this.indexMapper.mapIndex(row.sectionIndex, row.rowIndex);
		}
		super.removeSection(size, b);
		final SectionItem sectionItem = (SectionItem) this.sections.remove(size);
		ArrayList<LuaWidget> list = null;
		final LuaWidget widget = sectionItem.widget;
		if (widget != null && widget != ListBase.sectionPlaceholder) {
			list = new ArrayList<LuaWidget>();
			list.add(widget);
			if (this.detachedWidgets != null) {
				this.detachedWidgets.remove(widget);
			}
		}
		final int flatIndex2 = sectionItem.header.flatIndex;
		if (flatIndex == -1) {
			flatIndex = flatIndex2;
		}
		// Entries are removed by identity, since RowInfo does not override equals.
		this.rows.remove(sectionItem.header);
		final int removedCount = sectionItem.rows.size();
		final Vector sectionRows = sectionItem.rows;
		for (int i = 0; i < removedCount; ++i) {
			final RowItem rowItem = (RowItem) sectionRows.get(i);
			this.rows.remove(rowItem.row);
			final LuaWidget widget2 = rowItem.widget;
			if (widget2 != null && widget2 != ListBase.placeholder) {
				if (list == null) {
					list = new ArrayList<LuaWidget>();
				}
				list.add(widget2);
				if (this.detachedWidgets != null) {
					this.detachedWidgets.remove(widget2);
				}
			}
		}
		if (list != null) {
			LuaValues.releaseWidgets(this, list);
		}
		// Following sections slide back to start where the removed header stood.
		this.reindexFrom(size, flatIndex2);
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			size = this.getSelectedIndex();
			// Example: header at 4, rows at 5 to 7 and the selection at 9. Since 9 is past 7, the
			// selection becomes 9 - 4 = 5, the new position of that entry.
			if (this.anchorMode == SectionedList.ANCHOR_FIRST) {
				size = 0;
			} else if ((this.anchorMode == SectionedList.NONE
					|| this.anchorMode == SectionedList.ANCHOR_END) && size >= flatIndex) {
				// The row count and the header slot are subtracted.
				size -= removedCount + 1;
			}
			this.restoreSelection(size);
		}
	}

	@Override
	public void handleOrientationChange(final int n) {
		super.handleOrientationChange(n);
		// Re-applies the selection after every orientation change, whatever the widget state.
		this.restoreSelection(this.getSelectedIndex());
	}

	@Override
	public final void onRowsReplaced(final Vector vector) {
		super.onRowsReplaced(vector);
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			this.restoreSelection(0);
		}
	}

	@Override
	public void appendRows(final Vector vector) {
		final int size = this.sections.size();
		int n = 0;
		SectionItem sectionItem;
		if (size == 0) {
			sectionItem = new SectionItem(this);
			this.sections.add(sectionItem);
		} else {
			n = size - 1;
			sectionItem = (SectionItem) this.sections.elementAt(n);
		}
		this.addRows(vector, n, -1, sectionItem);
	}

	@Override
	protected final WidgetInfoProvider createAdapter() {
		return new SectionAdapter(this);
	}

	protected abstract void refreshRows();

	/**
	 * Does nothing before setAdapter is called or after cleanup.
	 */
	protected void notifyAdapterChanged() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	protected abstract int getSelectedIndex();

	@Override
	protected void loadInitialData() {
		final int n = (this.sections != null) ? this.sections.size() : 0;
		if (n == 0) {
			final Object table = super.getTable(SectionedList.KEY_INITIAL_DATA);
			if (table != LuaNil.nil && table != null) {
				this.setData((LuaTable) table);
			}
		} else {
			this.refreshRows();
		}
		if (this.mode == 1 || this.mode == 2) {
			this.selectFromMap();
		}
	}

	@Override
	protected final ListBoxSection createSection() {
		return new SectionItem(this);
	}

	@Override
	public void setVisibility(final boolean b) {
		super.setVisibility(b);
		// Resources are released only when the list is hidden in the widget-restore state.
		if (this.widgetState == KONY_WIDGET_RESTORE && !b) {
			this.releaseResources();
		}
	}

	/**
	 * Toggles selection of row n2 in section n and returns the row's new state. Mode 1 keeps one
	 * selected row: a new row replaces the previous one, and choosing the selected row keeps it
	 * selected, so true is returned. Mode 2 flips the flag. Other modes change nothing and return
	 * true.
	 */
	public final boolean toggleRow(final int n, final int n2) {
		boolean selected = true;
		if (this.mode == 1) {
			final RowInfo row = ((RowItem) ((ListBoxSection) this.sections.get(n)).rows.get(n2)).row;
			if (!row.selected) {
				if (this.selectedRowInfo != null) {
					this.selectedRowInfo.selected = false;
				}
				row.selected = true;
			}
			this.selectedRowInfo = row;
		} else if (this.mode == 2) {
			final RowInfo row2 = ((RowItem) ((ListBoxSection) this.sections.get(n)).rows.get(n2)).row;
			if (row2.selected) {
				selected = false;
			}
			row2.selected = selected;
			selected = row2.selected;
		}
		return selected;
	}
}
