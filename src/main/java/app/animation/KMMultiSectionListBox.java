package app.animation;

import com.solvavo.vm.LuaTable;

/**
 * List box whose data is a list of sections, each {title, entries}; every section shows its
 * title row, then its entries.
 */
public final class KMMultiSectionListBox extends KMListBox {

	public KMMultiSectionListBox(LuaTable properties, long handle) {
		super(properties, handle);
	}

	@Override
	final void setData(LuaTable data) {
		// Both are cleared before reading, so null data leaves an empty list with no selection,
		// and showRows then shows that.
		this.sections.clear();
		this.selectionMap.clear();
		if (data != null) {
			for (int i = 0; i < data.list.size(); ++i) {
				LuaTable sectionData = (LuaTable) data.list.get(i);
				Object title = sectionData.list.get(0);
				// A title that is not a string gives a section with no title row text.
				ListBoxSection section = new ListBoxSection(this, title instanceof String ? (String) title : null, null);
				section.rows = this.readEntries(((LuaTable) sectionData.list.get(1)).list);
				this.sections.add(section);
			}
		}
		this.showRows();
	}
}
