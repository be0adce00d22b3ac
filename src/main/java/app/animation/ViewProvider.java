/*
 * Supplies section header positions and header views for the segment list. getHeaderPosition maps
 * a flat index to its section's start index. getHeaderView finds that header's RowData, shifted by
 * any leading items, and builds a view only for bound rows. A row without a widget goes through
 * buildRowView; any other row gets a wrapped widget that is filled with the row's data, sized like
 * adapter rows and given a background. The view is tagged with the Integer index that
 * WidgetDataProvider reads back.
 */
package app.animation;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.vm.LuaTable;

final class ViewProvider implements HeaderProvider {
	private RefreshAction segment;

	ViewProvider(RefreshAction refreshAction) {
		this.segment = refreshAction;
	}

	public final int getHeaderPosition(int i)
	{
		return segment.model.sectionStartIndex(i);
	}

	public final View getHeaderView(int i)
	{
		View vitem = null;
		// An index outside 0 to totalWidgetCount - 1 returns null.
		if ((i >= 0) && (i <= segment.model.totalWidgetCount() - 1))
		{
			int headerPosition = segment.model.sectionStartIndex(i);
			// When leading items exist, their count is added to the index; for example, a section
			// start of 4 with 2 leading items reads item 6.
			RowData rowdata = segment.model.itemAt(segment.leadingItems != null ? headerPosition + segment.leadingItems.size() : headerPosition);
			if (rowdata.bound)
			{
				if (rowdata.widget == null)
				{
					vitem = segment.buildRowView(rowdata);
				}
				else
				{
					GestureContainerWidget gcw = (GestureContainerWidget)rowdata.widget.wrapWidget(segment);
					gcw.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowdata.rowProps);
					segment.prepareTemplate(gcw);
					segment.applyRowData(null, ((LuaTable)rowdata.rowData).map, gcw);
					vitem = gcw.getWidget();
					if ((vitem instanceof FlexContainer))
					{
						((FlexContainer)vitem).markHeightFromContent(true);
						if (!segment.model.autoHeight) {
							((FlexContainer)vitem).setExplicitHeight(segment.listView.getMeasuredHeight());
						}
					}
					// A row skin is used first. Next comes the model's header skin, whose drawable
					// is used only if it is a PaddedDrawable (otherwise the background becomes
					// null). With no header skin, a fixed two-stop PaddedDrawable is used.
					WidgetStyle si = segment.getRowSkin((LuaTable)rowdata.rowData);
					if (si == null)
					{
						if (segment.model.headerSkin != null)
						{
							Drawable ds = segment.model.headerSkin.getStyledBackground(true);
							vitem.setBackgroundDrawable((ds instanceof PaddedDrawable) ? (PaddedDrawable)ds : null);
						}
						else
						{
							vitem.setBackgroundDrawable(new PaddedDrawable(180, new int[] { -16776961, -1 }, new float[] { 0.0F, 1.0F }));
						}
					}
					else {
						vitem.setBackgroundDrawable(si.createFillDrawable());
					}
				}
			}
			if (vitem != null) {
				// The tag is built from i, not from the header position, and is shifted by the
				// same leading-item count.
				vitem.setTag(new Integer(segment.leadingItems != null ? i + segment.leadingItems.size() : i));
			}
		}
		return vitem;
	}
}
