/*
 * Reports each segment row to accessibility services as a checkable item whose checked state
 * follows the host's row selection. The event and the node info both read the RowHolder tag, so
 * the delegate only works on views whose tag getView has already set.
 */
package app.animation;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

/**
 * Accessibility delegate used by Segmentwidget rows
 */
final class ItemAccessibilityDelegate extends AccessibilityDelegateCompat {

	private WidgetListAdapter adapter;

	ItemAccessibilityDelegate(WidgetListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		// The class name reported is SegmentContainer, not the row view's own class.
		event.setClassName(SegmentContainer.class.getName());
		event.setPackageName(KonyMain.getActivityContext().getPackageName());
		// Requires the host view's tag to be the RowHolder set by getView; its section and row
		// indices pick the row whose selection is reported.
		RowHolder holder = (RowHolder)host.getTag();
		event.setChecked(adapter.host.isRowSelected(holder.sectionIndex, holder.rowIndex));
	} 

	@Override
	public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(SegmentContainer.class.getName());

		// mark checkable and checked
		info.setCheckable(true);
		RowHolder holder = (RowHolder)host.getTag();
		info.setChecked(adapter.host.isRowSelected(holder.sectionIndex, holder.rowIndex));
	}
}
