/*
 * Tracks a drag-to-reorder gesture on the segment list and reports the result. onSwipeMove saves
 * the start position and the latest target flat position. onSwipeEnd handles phase 0 (record the
 * source), phase 1 (move the adapter item) and phase 2 (drop). On drop, the target is converted to
 * section and row indices and stored as the model's anchor. If a reorder callback exists, it is
 * posted to the main handler with the source and target as section and row tables.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class SelectionTracker implements TouchStateListener {
	private int[] fromIndices;
	private int[] toIndices;
	private int targetPosition;
	private int startPosition;
	private RefreshAction segment;

	SelectionTracker(RefreshAction refreshAction) {
		this.segment = refreshAction;
		// -1 means no reorder is pending; getSwipePosition returns this value.
		this.startPosition = -1;
		this.targetPosition = -1;
		this.fromIndices = null;
		this.toIndices = null;
	}

	public boolean canSwipe(int position) {
		int[] indices = this.segment.model.flatToPosition(position);
		// flatToPosition gives a [section, row] pair with row -1 for a section header, so neither
		// headers nor unmapped positions can be swiped.
		return (indices != null) && (indices[1] != -1);
	}
	public void onSwipeMove(int i, int j, int k) {
		// The middle argument is ignored; the target saved here is what phase 2 uses as the drop
		// target.
		this.startPosition = i;
		this.targetPosition = k;
	}
	public void onSwipeEnd(int i, int j, int k) {
		switch (i) {
			default:
			    break;
			case 0:
				// record the source row
				this.fromIndices = this.segment.model.flatToPosition(j);
				break;
			case 1:
				// move the dragged row in the adapter
				this.segment.adapter.moveItem(j, k);
				break;
			case 2:
				// drop: store the selection and report source and target
				this.startPosition = -1;
				// The target comes from the position saved by onSwipeMove, not from the event
				// arguments.
				this.toIndices = this.segment.model.flatToPosition(this.targetPosition);
				// If phase 0 was never seen, or the target maps to nothing, the drop is not
				// reported and the anchor stays unchanged.
				if ((this.fromIndices != null) && (this.toIndices != null)) {
					this.segment.model.anchorGroup = this.toIndices[0];
					this.segment.model.anchorIndex = this.toIndices[1];
					if (this.segment.reorderCallback != null) {
						LuaTable luaTable1 = new LuaTable(2, 0);
						luaTable1.setTable(RefreshAction.SECTION_INDEX, LuaValues.getCachedDouble(this.fromIndices[0]));
						// A header source (row -1) is reported with only a section index; the
						// target table follows the same rule.
						if (this.fromIndices[1] != -1) {
							luaTable1.setTable(RefreshAction.ROW_INDEX, LuaValues.getCachedDouble(this.fromIndices[1]));
						}
						LuaTable luaTable2 = new LuaTable(2, 0);
						luaTable2.setTable(RefreshAction.SECTION_INDEX, LuaValues.getCachedDouble(this.toIndices[0]));
						if (this.toIndices[1] != -1) {
							luaTable2.setTable(RefreshAction.ROW_INDEX, LuaValues.getCachedDouble(this.toIndices[1]));
						}
						Message eventAction = Message.obtain();
						eventAction.what = 1;
						eventAction.obj = (Function) this.segment.reorderCallback;
						// The callback receives the segment, the source table and the target table
						// under key0 to key2.
						Bundle bInfo = new Bundle(3);
						bInfo.putSerializable("key0", this.segment);
						bInfo.putSerializable("key1", luaTable1);
						bInfo.putSerializable("key2", luaTable2);
						eventAction.setData(bInfo);
						KonyMain.getActContext();
						KonyMain.getHandler().sendMessage(eventAction);
					}
				}
			    break;
		}
	}
	public int getSwipePosition() {
		return this.startPosition;
	}
}
