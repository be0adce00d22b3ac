/*
 * Supplies header views by position for a GroupedList. The row at the position is followed through
 * its flatIndex to a target row, and a SectionItem there becomes an item view when its typeId is
 * 0, or a row view otherwise. Out-of-range positions and non-SectionItem targets give null.
 */
package app.animation;

import android.view.View;

final class RowViewSource implements ListViewHeaderProvider {
    private GroupedList groupedList;

    RowViewSource(GroupedList groupedList) {
        this.groupedList = groupedList;
    }

    @Override
    public final View getHeaderView(int position) {
        View view = null;
        if(position >= 0 && position <= this.groupedList.rows.size() - 1) {
            RowInfo row = (RowInfo)this.groupedList.rows.get(position);
            // each row points at the entry that holds the item to render
            RowInfo target = (RowInfo)this.groupedList.rows.get(row.flatIndex);
            if(target.item instanceof SectionItem) {
                SectionItem item = (SectionItem)target.item;
                if(item.typeId == 0) {
                    view = this.groupedList.createItemView(item);
                } else {
                    view = this.groupedList.createRowView(item);
                }
            }
        }

        return view;
    }
}
