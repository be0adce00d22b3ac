/*
 * Handles a tap on an adapter row: it toggles the row in the host and, in modes 1 and 2, swaps the
 * check icons between selected and unselected images. It then reports the click to the adapter
 * and, when highlighting is on, moves the highlight background from the previous row view to this
 * one. It shares selectedItem and selectedView with WidgetListAdapter.getView, which sets them
 * while binding rows.
 */
package app.animation;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.solvavo.api.ui.ImageLoaderView;
import com.solvavo.api.ui.KonyImageView;

/**
 * Clicklistener for WidgetListAdapter rows
 */
final class ItemClickListener implements View.OnClickListener {

	private WidgetListAdapter adapter;

	ItemClickListener(WidgetListAdapter wlAdapter) {
		this.adapter = wlAdapter;
	}

	@Override
	public final void onClick(View v) {
	    RowHolder holder = (RowHolder)v.getTag();
	    int section = holder.sectionIndex;
	    int index = holder.itemIndex;
	    int row = holder.rowIndex;
	    // The toggle result decides which image the clicked row gets and is passed on to
	    // onItemClicked.
	    boolean isClick = adapter.host.toggleRow(holder.sectionIndex, holder.rowIndex);
	    if (adapter.host.mode == 1 || adapter.host.mode == 2) {
	        String imageUrl = (String)adapter.host.unselectedImage;
	        // In mode 1 the previously selected row is reset to the unselected image and flag
	        // before the clicked row is updated, so the old mark is cleared.
	        if (adapter.host.mode == 1 && adapter.selectedItem != null) {
	            RowStateHolder rsh = ((RowItem)adapter.selectedItem.item).rowState; 
	            ImageView menuItem_current = (ImageView)rsh.checkIcon;
	            if (menuItem_current instanceof KonyImageView) {
	                ((KonyImageView)menuItem_current).setImageUrl(imageUrl);
	            } else if (menuItem_current instanceof ImageLoaderView) {
	                ((ImageLoaderView)menuItem_current).setUrl(imageUrl);
	            }

	            adapter.selectedItem.selected = false;
	        }
	        // The clicked row starts from the unselected image and flag, and gets the selected
	        // ones only when toggleRow returned true.
	        RowInfo clicked = adapter.host.getRow(holder.sectionIndex, holder.rowIndex);
	        if (clicked != null) {
	            ImageView menuItem = (ImageView)((RowItem)clicked.item).rowState.checkIcon;
	            clicked.selected = false;
	            if (isClick) {
	                imageUrl = (String)adapter.host.selectedImage;
	                clicked.selected = true;
	            }
	            if (menuItem instanceof KonyImageView) {
	                ((KonyImageView)menuItem).setImageUrl(imageUrl);
	            } else if (menuItem instanceof ImageLoaderView) {
	                ((ImageLoaderView)menuItem).setUrl(imageUrl);
	            }
	            // In modes 1 and 2 the reported state is the row's stored flag, and the clicked
	            // row becomes selectedItem in both modes.
	            isClick = clicked.selected;
	            adapter.selectedItem = clicked;
	        }
	    }
	    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
	    // The adapter gets the section, the row, the item index from the tag and the resulting
	    // selection state.
	    adapter.onItemClicked(section, row, index, isClick);
	    if ((adapter.host != null) && (adapter.host.highlightSelection)) {
	        if (adapter.selectedView == null) {
	            adapter.selectedView = v;
	        }
	        // The previous view gets back its cached state list, then v becomes the new
	        // selectedView. On the first click selectedView is still null, so v is restored and
	        // then given the highlight.
	        adapter.selectedView.setBackgroundDrawable(((RowHolder)adapter.selectedView.getTag()).stateListItem);
	        adapter.selectedView = v;
	        if (holder.disabledBackground != null) {
	            v.setBackgroundDrawable(holder.disabledBackground);
	        }
	    }
	}
}
