package app.animation;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

/**
 * Marks rows as checkable and uses the expanded state as the checked value. Both callbacks go
 * through toggleSelection, so initializing an event or node info also changes the row's expanded
 * state.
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
		event.setChecked(adapter.toggleSelection((WidgetViewHolder) host.getTag()));
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(PullToRefreshRecyclerView.class.getName());
		info.setCheckable(true);
		info.setChecked(adapter.toggleSelection((WidgetViewHolder) host.getTag()));
	}

}
