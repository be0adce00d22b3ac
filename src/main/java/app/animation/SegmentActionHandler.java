/*
 * Relays pull-to-refresh edge gestures from the list to callbacks that are configured on the
 * segment. Each pull or release reads the segment's edge-event table and picks the begin or end
 * entry for the header (first) or footer (second) edge. It then records the matching edge state
 * and posts that callback to the main handler, with the segment as its argument. The enable,
 * scroll and fling queries only report segment flags, and a touch down resets the edge state to
 * NONE.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SegmentActionHandler implements ListConfig {
	private RefreshAction segment;
    SegmentActionHandler(RefreshAction refreshAction) {
		this.segment = refreshAction;
	}
    @Override
    public void onHeaderPulled() {
        Object phaseData = segment.getTable(RefreshAction.EDGE_EVENTS);
        // A LuaNil edge-event table means no callbacks are configured, so nothing is posted and
        // edgeState keeps its earlier value.
        if (phaseData != LuaNil.nil) {
          Object phaseAction = ((LuaTable) phaseData).getTable(RefreshAction.FIRST_BEGIN_EVENT);
          if (phaseAction != LuaNil.nil) {
            // The state is set only when a callback exists; a pull without one leaves the state as
            // it was.
            segment.edgeState = RefreshAction.STATE_BEGIN;
            // what = 1, obj = the Lua function and the segment under key0 form the same message
            // shape that SegmentAdapter and SelectionTracker post for their callbacks.
            Message eventAction = Message.obtain();
            eventAction.what = 1;
            eventAction.obj = phaseAction;
            Bundle bInfo = new Bundle(1);
            bInfo.putSerializable("key0", segment);
            eventAction.setData(bInfo);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(eventAction);
          }
        }
     }

     /**
      * Works like onHeaderPulled, but uses the first-edge end entry and STATE_END.
      */
     public void onHeaderReleased() {
        Object phaseData = segment.getTable(RefreshAction.EDGE_EVENTS);
        if (phaseData != LuaNil.nil) {
          Object phaseAction = ((LuaTable) phaseData).getTable(RefreshAction.FIRST_END_EVENT);
          if (phaseAction != LuaNil.nil) {
            segment.edgeState = RefreshAction.STATE_END;
            Message eventAction = Message.obtain();
            eventAction.what = 1;
            eventAction.obj = phaseAction;
            Bundle bInfo = new Bundle(1);
            bInfo.putSerializable("key0", segment);
            eventAction.setData(bInfo);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(eventAction);
          }
        }
      }

     /**
      * The footer edge uses the second-edge begin entry; onFooterReleased below pairs it with the
      * second-edge end entry.
      */
     public void onFooterPulled() {
    	Object phaseData = segment.getTable(RefreshAction.EDGE_EVENTS);
        if (phaseData != LuaNil.nil) {
          Object phaseAction = ((LuaTable) phaseData).getTable(RefreshAction.SECOND_BEGIN_EVENT);
          if (phaseAction != LuaNil.nil) {
            segment.edgeState = RefreshAction.STATE_BEGIN;
            Message eventAction = Message.obtain();
            eventAction.what = 1;
            eventAction.obj = phaseAction;
            Bundle bInfo = new Bundle(1);
            bInfo.putSerializable("key0", segment);
            eventAction.setData(bInfo);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(eventAction);
          }
        }
      }

     public void onFooterReleased() {
    	Object phaseData = segment.getTable(RefreshAction.EDGE_EVENTS);
        if (phaseData != LuaNil.nil) {
          Object phaseAction = ((LuaTable) phaseData).getTable(RefreshAction.SECOND_END_EVENT);
          if (phaseAction != LuaNil.nil) {
        	segment.edgeState = RefreshAction.STATE_END;
            Message eventAction = Message.obtain();
            eventAction.what = 1;
            eventAction.obj = phaseAction;
            Bundle bInfo = new Bundle(1);
            bInfo.putSerializable("key0", segment);
            eventAction.setData(bInfo);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(eventAction);
          }
        }
      }

     /**
      * Each query reads the segment field again, so a changed flag applies from the next call.
      */
     public boolean isHeaderEnabled() {
        return segment.firstEnabled;
     }

     public boolean isFooterEnabled() {
        return segment.secondEnabled;
     }

     public boolean canScroll() {
        return segment.thirdEnabled;
     }

     public boolean canFling() {
        return segment.fourthEnabled;
     }

     public  void onTouchDown() {
    	// Because each new touch clears the state, a gesture whose edge has no callback ends with
    	// the state still NONE.
    	segment.edgeState = RefreshAction.NONE;
    }
}
