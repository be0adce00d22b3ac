package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GridItemListener;

/**
 * Forwards row changes from the list to the runtime's message handler and clears cached views when
 * asked.
 */
final class WidgetMessenger implements GridItemListener {
    private SectionedListWidget owner;
    // Reused buffer that receives the section and row indices.
    private int[] indices;

    /**
     * Creates a messenger object for the given widget.
     */
    private WidgetMessenger(SectionedListWidget list) {
        owner = list;
        // Two slots, section index then row index. The array is reused on every dispatch, so
        // dispatches running at the same time would share it.
        indices = new int[2];
    }

    /**
     * The byte argument is never read. It only gives callers a way to reach the private
     * constructor.
     */
    WidgetMessenger(SectionedListWidget list, byte ignored) {
        this(list);
    }

    @Override
    public final void onItemClicked(final int value) {
        dispatchChange(value);
    }

    @Override
    public final void onItemSelected(final int value) {
        dispatchChange(value);
    }

    @Override
    public final void clearItemViews() {
        // Remove all cached views.
        owner.itemCache.clearViews();
    }

    private void dispatchChange(int value) {
        // When no callback is registered, nothing is resolved and no message is sent.
        if (owner.callback != null) {
            // Resolve the position into section and row indices.
            int[] position = owner.indexMapper.resolve(value, indices);
            int sectionIndex = position[0];
            int rowIndex = position[1];

            // Get the state flag of the selected row.
            final RowItem item = (RowItem)
                    ((ListBoxSection) owner.sections.get(sectionIndex)).rows.get(rowIndex);
            final boolean expanded = item.row.selected;

            // The receiver reads what 1 with the callback as obj. The bundle carries widget,
            // section, row and expanded flag under key0 to key3, so these keys must stay in step
            // with the receiver.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = owner.callback;

            Bundle data = new Bundle(4);
            data.putSerializable("key0", owner);
            data.putSerializable("key1", sectionIndex);
            data.putSerializable("key2", rowIndex);
            data.putSerializable("key3", expanded);
            msg.setData(data);

            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
