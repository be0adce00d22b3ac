/*
 * Builds the info table for a list widget. For a row copy, it tells the host when the row is
 * shown. It then returns the rowIndex and sectionIndex found from the host's current position,
 * along with the list box itself. Other widgets get null, and every widget gets null while the
 * host is null.
 */
package app.animation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetInfoProvider;
import com.solvavo.vm.LuaTable;

class ItemClickHandler implements WidgetInfoProvider {
	private KMListBox listBox;

	ItemClickHandler(KMListBox listBox2) {
		this.listBox = listBox2;
	}

	protected LuaTable resolveRowTable(View view, LuaWidget widget1) {
		LuaTable table = null;
		int position = this.listBox.host.getPosition();
		int[] iArr = this.listBox.findIndices(position);
		if (iArr != null) {
			KMListBox listBox2 = this.listBox;
			int i = iArr[0];
			listBox2.rowIndex = i;
			this.listBox.sectionIndex = iArr[1];
			table = new LuaTable();
			// Only the script-facing values go through adjustIndex. The list box keeps the raw
			// indices from findIndices.
			table.setTable("rowIndex", new Double((double) LuaValues.adjustIndex(iArr[0], 1)));
			table.setTable("sectionIndex", new Double((double) LuaValues.adjustIndex(iArr[1], 1)));
			table.setTable("widgetInfo", this.listBox);
		}
		return table;
	}

	@Override
	public final LuaTable getWidgetInfo(LuaWidget kMWidget, boolean z) {
		if (this.listBox.host == null) {
			return null;
		}
		LuaTable resolveRowTable;
		if (kMWidget.isRowCopy()) {
			View widget = kMWidget.getWidget();
			if (kMWidget.isRowCopyShown()) {
				this.listBox.host.onWidgetShown(widget);
			}
			resolveRowTable = resolveRowTable(widget, kMWidget);
		} else {
			resolveRowTable = null;
		}
		// This runs for row copies and other widgets alike, until the widget reports that its
		// clone exists.
		if (!kMWidget.isJsObjectCloneCreated()) {
			LuaValues.cloneIfNeeded(kMWidget, this.listBox);
		}
		return resolveRowTable;
	}
}
