package app.animation;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

/**
 * Marks rows as checkable and uses the expanded state as the checked value. Both callbacks only
 * read the row's expanded state; a missing row counts as not expanded.
 */
final class CheckableAccessibilityDelegate extends AccessibilityDelegateCompat{

	private WidgetRecyclerAdapter adapter;

	CheckableAccessibilityDelegate(WidgetRecyclerAdapter Adapter){
		adapter = Adapter;
	}

	@Override
	public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		event.setClassName(PullToRefreshRecyclerView.class.getName());
		event.setPackageName(KonyMain.getActivityContext().getPackageName());
		event.setChecked(isExpanded(host));
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(PullToRefreshRecyclerView.class.getName());
		info.setCheckable(true);
		info.setChecked(isExpanded(host));
	}

	private boolean isExpanded(View host) {
		RowData rowData = adapter.dataSource.itemAt(((WidgetViewHolder) host.getTag()).getAdapterPosition());
		return rowData != null && rowData.expanded;
	}

}
