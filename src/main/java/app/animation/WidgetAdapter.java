package app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.api.ui.WidgetStyle;

/**
 * Lays rows out as columns of the owner's width and hands selection and skins to the segment
 * delegate.
 */
final class WidgetAdapter extends WidgetListAdapter {
    // Reference to the target widget object.
    private SectionedListWidget owner;
    // Reference to the associated method delegate object.
    private SegmentWidget delegate;

    public WidgetAdapter(SectionedListWidget list) {
        super(list, list.keys);
        owner = list;
        delegate = list.segment;
    }

    /**
     * No view is created here.
     */
    @Override
    protected final View createRowView(final SectionItem section) {
        return null;
    }

    /**
     * No view is created here.
     */
    @Override
    protected final View createItemView(final SectionItem row) {
        return null;
    }

    @Override
    protected final void onItemClicked(final int index, final int section, final int row, final boolean state) {
        // Clicks are ignored when the list has no segment delegate.
        if (delegate != null)
            delegate.notifyItemClicked(index, section, row, state);
    }

    /**
     * Gets the view for the given position, mapping the position first when
     * needed, and gives a new view the column width and full height.
     */
    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        // Mapped positions leave out section headers, so they are turned into row positions before
        // the base class looks up the row.
        if (owner.indexMapped)
            index = owner.indexMapper.mapRowIndex(index);

        View row = super.getView(index, convertView, parent);
        // Only newly created views get the column layout. Recycled views keep the layout they
        // already have.
        if (convertView == null)
            row.setLayoutParams(new LinearLayout.LayoutParams(owner.columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        return row;
    }

    /**
     * Retrieve the number of rows
     *
     * @return the number of rows
     */
    @Override
    public final int getCount() {
        if (owner.rows != null) {
            // A mapped list drops one entry per section. For example, 12 rows in 3 sections give 9
            // items, so sections must be non-null here.
            if (owner.indexMapped)
                return owner.rows.size() - owner.sections.size();
            return owner.rows.size();
        }
        // A list with no rows yet shows as empty.
        return 0;
    }

    @Override
    public final WidgetStyle getSkinSelected() {
        // Each skin getter returns null when there is no delegate.
        return (delegate != null) ? delegate.getSkinSelected() : null;
    }

    @Override
    public final WidgetStyle getSkinFocused() {
        return (delegate != null) ? delegate.getSkinFocused() : null;
    }

    @Override
    public final WidgetStyle getSkinPressed() {
        return (delegate != null) ? delegate.getSkinPressed() : null;
    }

    @Override
    public final WidgetStyle getSkinDisabled() {
        return (delegate != null) ? delegate.getSkinDisabled() : null;
    }
}
