/*
 * Adapts a GroupedList for display in a PullRefreshListView. Item and row views are built by the
 * GroupedList, and clicks are forwarded to the list view. The four skin getters return the list
 * view's header, footer, loading and selector skins for selected, focused, pressed and disabled.
 * The list view is read once at construction, so when it is null, clicks are dropped and every
 * skin getter returns null.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import com.solvavo.api.ui.WidgetStyle;

final class ListItemAdapter extends WidgetListAdapter {
    private GroupedList groupedList;
    private PullRefreshListView listView;

    public ListItemAdapter(GroupedList groupedList) {
        super(groupedList, groupedList.keys);
        this.groupedList = groupedList;
        this.listView = groupedList.listView;
    }

    @Override
    protected final View createItemView(SectionItem item) {
        return this.groupedList.createItemView(item);
    }

    @Override
    protected final void onItemClicked(int section, int row, int index, boolean selected) {
        if(this.listView != null) {
            this.listView.selectItem(section, row, index, selected);
        }

    }

    @Override
    protected final View createRowView(SectionItem item) {
        return this.groupedList.createRowView(item);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only freshly created views get width MATCH_PARENT and height WRAP_CONTENT params;
        // recycled views keep the params they already have.
        if(convertView == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        }

        if(view instanceof FlexContainer) {
            ((FlexContainer)view).markFillWidth(true);
            // Unless the grouped list uses a fixed height, each flex item is given the list view's
            // current measured height.
            if(!this.groupedList.fixedHeight && this.listView != null) {
                ((FlexContainer)view).setExplicitHeight(this.listView.getMeasuredHeight());
            }
        }

        return view;
    }

    @Override
    public final WidgetStyle getSkinSelected() {
        WidgetStyle skin = null;
        if(this.listView != null) {
            skin = this.listView.getHeaderSkin();
        }

        return skin;
    }

    @Override
    public final WidgetStyle getSkinFocused() {
        WidgetStyle skin = null;
        if(this.listView != null) {
            skin = this.listView.getFooterSkin();
        }

        return skin;
    }

    @Override
    public final WidgetStyle getSkinPressed() {
        WidgetStyle skin = null;
        if(this.listView != null) {
            skin = this.listView.getLoadingSkin();
        }

        return skin;
    }

    @Override
    public final WidgetStyle getSkinDisabled() {
        WidgetStyle skin = null;
        if(this.listView != null) {
            skin = this.listView.getSelectorSkin();
        }

        return skin;
    }
}
