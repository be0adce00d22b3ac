/*
 * When a cell is bound, this passes the container's view to the host's onWidgetBound and stores
 * the bound Lua table in the row entry's values, under the binding's data key. Every list box
 * records the row and section that findIndices gives for the host's current position.
 * Multi-section list boxes use those indices to choose the row. Other list boxes take the section
 * and row from the CellTag on the cell view.
 */
package app.animation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetType;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class CellBindingListener implements BindingListener {
	private KMListBox listBox;

	CellBindingListener(KMListBox listBox) {
		this.listBox = listBox;
	}

	@Override
	public final void onTypeChange(WidgetType widgetType, String origName) {}

	@Override
	public final void onBinding(LuaWidget luaWidget, BindingData data, LuaTable luaTable2) {
		View widget = ((LuaWidget) data.containerWidget).getWidget();
		this.listBox.host.onWidgetBound(widget);
		Object stagHolder = data.dataKey;
		int position = this.listBox.host.getPosition();

		// Index 0 is the row and index 1 is the section. A null result leaves rowIndex and
		// sectionIndex unchanged.
		int[] indices = this.listBox.findIndices(position);
		if (indices != null) {
			int realPosition1 = indices[0];
			int sectionIndex = indices[1];
			this.listBox.rowIndex = realPosition1;
			this.listBox.sectionIndex = sectionIndex;
			if (this.listBox instanceof KMMultiSectionListBox) {
				Vector rows = ((ListBoxSection) this.listBox.sections.get(sectionIndex)).rows;
				// A row index at or past the section's row count skips the store.
				if (realPosition1 < rows.size()) {
					((WidgetEntry) rows.get(realPosition1)).values.setTable(stagHolder, luaTable2);
				}
			}
		}
		// other list boxes locate the row through the cell's tag
		if (!(this.listBox instanceof KMMultiSectionListBox)) {
			CellTag cellTag = (CellTag) widget.getTag();
			// An untagged view stores nothing.
			if (cellTag != null) {
				Vector rows2 = ((ListBoxSection) this.listBox.sections.get(cellTag.sectionIndex)).rows;
				if (cellTag.rowIndex < rows2.size()) {
					((WidgetEntry) rows2.get(cellTag.rowIndex)).values.setTable(stagHolder, luaTable2);
				}
			}
		}
	}
}
