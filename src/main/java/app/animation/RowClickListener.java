package app.animation;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

//custom clicklistener to intercept clicks happening inside row
    final class RowClickListener implements View.OnClickListener {
        private SegmentContainer owner;
        RowClickListener(SegmentContainer s) {
            owner = s;
        }

        @Override
        public final void onClick(View v) {
            // Selection is updated first so the accessibility event and callback see the new
            // checked state.
            boolean checked = SegmentContainer.handleRowClick(owner, v);
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            if(owner.rowListener != null) {
                // findRowPosition gives row then section, null if the view is not a row;
                // onItemClick takes section first.
                int[] rowData = SegmentContainer.findRowPosition(owner, v);
                if(rowData != null)
                    owner.rowListener.onItemClick(rowData[1], rowData[0], checked);
            }
        }
    }
