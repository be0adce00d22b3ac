package app.animation;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Click handler for adapter rows. Each row view must carry its WidgetViewHolder as its tag, or the
 * cast below fails.
 */
final class RecyclerRowClickListener implements View.OnClickListener{

	private WidgetRecyclerAdapter adapter;

	RecyclerRowClickListener(WidgetRecyclerAdapter Adapter){
		adapter = Adapter;
	}

	@Override
	public final void onClick(View view) {
		// An IllegalStateException from any step below is swallowed. That leaves the rest of this
		// click's steps undone.
		try {
			boolean expanded = false;
			WidgetViewHolder holder = (WidgetViewHolder) view.getTag();
			// The click event is sent before the row state changes.
			view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			// The model's baseOffset holds the selection behavior value taken from the widget's
			// property.
			int type = adapter.dataSource.baseOffset;
			int itemPosition = holder.getAdapterPosition();
			// Only the expandable modes toggle the row. In other modes expanded stays false when
			// it is passed to onRowSelected.
			if (type == 2 || type == 1) {
				expanded = adapter.toggleSelection(holder);
				adapter.notifyItemChanged(itemPosition);
			}
			// flatToPosition gives {section, row}. A null result skips the row callback, but the
			// pressed-background steps below still run.
			int[] flat = adapter.dataSource.flatToPosition(itemPosition);
			if (flat != null) {
				adapter.onRowSelected(flat[0], flat[1], expanded);
			}

			if(adapter.dataSource.pendingFlag){
				if(adapter.lastSelectedHolder == null){
					adapter.lastSelectedHolder = holder; //If this is the first item with pending flag selected, ensuring that lasselected holder is not null
				}
				// The previous holder gets its selector back, and the clicked row gets the pressed
				// background, with fifthWidget taking precedence over fourthWidget.
				adapter.lastSelectedHolder.itemView.setBackgroundDrawable(adapter.lastSelectedHolder.currentSelector);
				adapter.lastSelectedHolder = holder; //The clicked holder becomes the last selected one
				//Set the item under consideration selected state to pressed state
				if(adapter.dataSource.fifthWidget != null){
					holder.itemView.setBackgroundDrawable(adapter.dataSource.fifthWidget.createBackgroundDrawable());
				}else if(adapter.dataSource.fourthWidget  != null){
					holder.itemView.setBackgroundDrawable(adapter.dataSource.fourthWidget.createBackgroundDrawable());
				}
			}
		} catch (IllegalStateException e) {
		}
	}
}
