package app.animation;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ScrollHostView;

import java.util.Vector;

/**
 * Pages of a paged segment: one page per row of all sections (section headers get none), each a
 * copy of the row template with the row's data. The page count is taken in reset, so the pager
 * sees a new count together with notifyDataSetChanged; while the widget is marked for refresh
 * the pages shown are built again. A tap on a page's row reports its section and row.
 */
final class RowAdapter extends PagerAdapterBase {
    private ScrollableListWidget owner;
    /**
     * Snapshot taken by reset. getCount never recounts, so reset must run before
     * notifyDataSetChanged whenever rows change.
     */
    private int count;

    RowAdapter(ScrollableListWidget widget) {
        super(widget.listView);
        owner = widget;
        reset();
    }

    /**
     * Takes the row count of the widget's sections.
     */
    final void reset() {
        int rows = 0;
        Vector sections = owner.sections;
        // Only data rows are counted. Section headers add nothing.
        for (int i = 0; i < sections.size(); i++)
            rows += ((ListBoxSection) sections.get(i)).rows.size();
        count = rows;
    }

    @Override
    public final int getCount() {
        return count;
    }

    /**
     * The page is a scroll host holding the row's template copy; the copy is kept as its tag.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The page position is mapped through indexMapper to an index in owner.rows.
        RowItem item = (RowItem) ((RowInfo) owner.rows.get(owner.indexMapper.mapRowIndex(position))).item;
        GestureContainerWidget template = (GestureContainerWidget) item.widget;
        // The template is built at most once per item and then cached on it.
        if (template == null) {
            template = owner.createRowTemplate();
            item.widget = template;
        }
        // Each page gets its own wrapped copy, which is kept as the page tag so destroyItem can
        // clean it up.
        GestureContainerWidget row = (GestureContainerWidget) template.wrapWidget(owner);
        row.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.extras);
        owner.bindRowData(row, item.values.map, item.widget);
        // The section and row are resolved once, when the page is built. A tap reports those
        // values even if rows move later.
        final int[] indices = owner.indexMapper.resolve(owner.indexMapper.mapRowIndex(position), new int[2]);
        row.getWidget().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyItemSelected(view, indices[0], indices[1], true);
            }
        });
        ScrollHostView page = new ScrollHostView(container.getContext());
        page.addView(row.getWidget());
        page.setTag(row);
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object page) {
        // The copy is cleaned up after its view leaves the container.
        container.removeView((View) page);
        ((GestureContainerWidget) ((View) page).getTag()).cleanup();
    }

    @Override
    public final boolean isViewFromObject(View view, Object page) {
        return view == page;
    }

    @Override
    public final int getItemPosition(Object page) {
        // While a refresh is marked, every page reports POSITION_NONE, so the pager drops and
        // rebuilds it.
        return owner.needsRefresh ? POSITION_NONE : POSITION_UNCHANGED;
    }

    /**
     * The pager takes the pages again at once, so the refresh mark is done with.
     */
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The mark is cleared only after super, because the pager asks getItemPosition during that
        // call.
        owner.needsRefresh = false;
    }
}
