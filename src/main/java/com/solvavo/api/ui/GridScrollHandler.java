/*
 * Drives animated scrolling of a GridViewBase by posting messages back to itself: each step moves
 * the grid by a computed delta and re-sends a message with the new position or target. The message
 * code picks the mode, but the matching bit in owner.scrollFlags must also be set, or control
 * drops into the next case group. A completed scroll sets scrollFlags to 2 and notifies the
 * owner's scroll listener or notifyScrollEnd, depending on the path.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Message;

/**
 * This class is used for the Container Scrolling. 
 *
 */
final class GridScrollHandler extends Handler {
    private GridViewBase owner;
    GridScrollHandler(GridViewBase owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
        case 1039:
            if ((owner.scrollFlags & 8) == 8) {
                // The scroll counts as done when the scroller stops computing offsets or reports
                // finished; finishBackToTop then runs instead of another step.
                boolean scrollFinished = !owner.scroller.computeScrollOffset() || owner.scroller.isFinished();
                if (scrollFinished) {
                    if ((owner.scrollFlags & 8) == 8)
                        owner.finishBackToTop();
                    return;
                }
                // Steps continue only while currentIndex is neither -1 nor rowCount; reaching
                // either value ends the scroll at once.
                if (owner.currentIndex != -1 && owner.currentIndex != owner.rowCount) {
                    final int oldPos = msg.arg1;
                    final int newPos = owner.scroller.getCurrX();
                    // arg1 carries the previous scroller x, so delta is the distance covered since
                    // the last step.
                    final int delta = newPos - oldPos;
                    
                    if (delta != 0) {
                        owner.moveBy(delta);
                    }
                    
                    Message m = Message.obtain();
                    m.arg1 = newPos;
                    m.what = 1039;
                    this.sendMessage(m);
                    return;
                }
                owner.finishBackToTop();
                return;
            }
            // falls through when this scroll mode is not active
        case 1037:
        case 1038:
        	if ((owner.scrollFlags & 0x10) == 16) {
                boolean isScrolling = owner.scroller.computeScrollOffset();
                final int oldPos = msg.arg1;
                final int newPos = owner.scroller.getCurrX();
                final int delta = newPos - oldPos;
                // Unlike the 1039 path, the move is applied even when delta is zero.
                owner.moveBy(delta);
                final int target = msg.arg2;
                
                if (isScrolling) {
                    final int what = msg.what;
                    // 1038 keeps stepping while x is above the target in arg2, 1037 while below;
                    // for example 1037 with target 300 reposts at x 250 but stops at x 310.
                    if ((what == 1038 && newPos > target) || (what == 1037 && newPos < target)) {
                        Message m = Message.obtain();
                        m.arg1 = newPos;
                        m.arg2 = target;
                        m.what = what;
                        this.sendMessage(m);
                        return;
                    }
                    owner.setScrollState(0);
                    if (owner.scrollListener != null) {
                        owner.scrollListener.onIndexReached(owner.currentIndex);
                    }
                    owner.scroller.forceFinished(true);
                    owner.scrollFlags = 2;
                    owner.notifyScrollEnd();
                    return;
                }
                if ((owner.scrollFlags & 0x10) == 16) {
                	owner.setScrollState(0);
                	if (owner.scrollListener != null) {
                		owner.scrollListener.onIndexReached(owner.currentIndex);
                	}
                }
                owner.scrollFlags = 2;
                break;
            }
            // falls through when this scroll mode is not active
        case -1:
        case 1:
        	 {
        		 // Without bit 4 the message is dropped and notifyScrollEnd is not called.
        		 if ((owner.scrollFlags & 4) != 4) {
        			 return;
        		 }
        		 final int finalTarget = msg.arg1;
                 final int distance = Math.abs(owner.currentIndex - finalTarget);
                 float multiplier;
                 // Step size scales with the remaining index distance, capped at one row: distance
                 // 2 with rowHeight 120 gives 0.5 * 120 = 60 pixels, positive for code 1 and -60
                 // for code -1; distance 4 or more gives a full row.
                 if (distance>4){
                     multiplier = 1f;
                 }else{
                     multiplier = distance/4f;                	
                 }
                 
                 final int what = msg.what;
                 final float height = owner.rowHeight;
                 final int delta;
                 if (what == 1) {
                	 delta = (int) (multiplier*height);
                 } else {
                	 delta = (int) (multiplier*-height);
                 }
                 owner.moveBy(delta);
                 // The message repeats until moveBy lands currentIndex on the target in arg1; arg2
                 // travels along unchanged.
                 if (owner.currentIndex != finalTarget) {
                     Message m = Message.obtain();
                     m.arg1 = finalTarget;
                     m.arg2 = msg.arg2;
                     m.what = what;
                     this.sendMessage(m);
                     return;
                 }
                 owner.scrollFlags = 2;
                 if (owner.scrollListener != null) {
                	 // An arg2 of 1040 reports the target through onDynamicIndexReached instead of
                	 // onIndexReached.
                	 if (msg.arg2 == 1040) {
                		 owner.scrollListener.onDynamicIndexReached(finalTarget);
                	 } else {
                		 owner.scrollListener.onIndexReached(finalTarget);
                	 }
                 }
                 break;
        	 }
        // Unknown codes return without calling notifyScrollEnd.
        default:
        	return;
       }
        // Reached only through a break: the 1037/1038 path after the scroller stops, and the -1/1
        // path after reaching the target. The stop-at-target path of 1037/1038 calls
        // notifyScrollEnd itself and returns.
        owner.notifyScrollEnd();
    }
}
