/*
 * Accessibility delegate for list rows that reports each row as a checkable SegmentContainer item,
 * with its checked state taken from the owner's isRowChecked.
 */
package app.animation;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

final class RowAccessibilityDelegate extends AccessibilityDelegateCompat {
    private SegmentContainer owner;
    RowAccessibilityDelegate(SegmentContainer o) {
        owner = o;
    }
    @Override
    public final void onInitializeAccessibilityEvent(View host,
            AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // Events carry the SegmentContainer class name and the activity's package name along with
        // the row's checked state.
        event.setClassName(SegmentContainer.class.getName());
        event.setPackageName(KonyMain.getActivityContext().getPackageName());
        event.setChecked(owner.isRowChecked(host));
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host,
            AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(SegmentContainer.class.getName());
        // Every row is marked checkable, whether or not it is currently checked.
        info.setCheckable(true);
        info.setChecked(owner.isRowChecked(host));
    }

}
