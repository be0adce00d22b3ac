package app.animation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

final class SectionAdapter extends ItemClickHandler 
{
	private SectionedList owner2;
	SectionAdapter(final SectionedList list) {
		super(list);
		owner2 = list;
	}
	
	/**
	 * Records the click position only when widget.isRowCopyShown() is true. Indexes reach the script offset by
	 * one through offsetIndex, and rowIndex is left out for -1, which marks a header cell.
	 */
	@Override
	protected final LuaTable resolveRowTable(final View view, final LuaWidget widget) {
		final CellTag cellTag = (CellTag)view.getTag();
		if (widget.isRowCopyShown()) {
			owner2.clickedRow = cellTag.rowIndex;
			owner2.clickedSection = cellTag.sectionIndex;
		}
		final LuaTable luaTable = new LuaTable();
		if (cellTag.rowIndex != -1) {
			luaTable.setTable("rowIndex", new Double(LuaValues.adjustIndex(cellTag.rowIndex, 1)));
		}
		luaTable.setTable("sectionIndex", new Double(LuaValues.adjustIndex(cellTag.sectionIndex, 1)));
		luaTable.setTable("widgetInfo", owner2);
		return luaTable;
	}

}
