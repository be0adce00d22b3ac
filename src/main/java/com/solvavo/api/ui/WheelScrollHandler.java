/*
 * Drives WheelPickerView's scroll animations as a chain of Handler messages, each step reading the
 * shared scroller and reposting itself until done. Message 1729 runs a fling. The fling ends by
 * settling, by stopping when suppressClick is set, or by starting the two-step edge bounce 1731
 * then 1732. Message 1730 settles toward a target y carried in arg2. Each message's arg1 holds the
 * scroller y from the previous step, so movement is the difference, and a chain's first message
 * has arg1 0 to match a scroll that starts at y 0.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Message;

final class WheelScrollHandler extends Handler {

    private WheelPickerView list;

    WheelScrollHandler(WheelPickerView list) {
        this.list = list;
    }

    public final void handleMessage(Message msg) {
        // Advances the scroller before any branch reads getCurrY, so each step sees the position
        // for the current time.
        list.scroller.computeScrollOffset();

        if(msg.what == 1729) {
            // fling loop
            final int lastPos = msg.arg1;
            final int currPos = list.scroller.getCurrY();
            final int posHint = currPos - lastPos;
            // scrollOffset sums absolute distance in both directions; for example, steps of +30
            // and -10 add 40.
            list.scrollOffset += Math.abs(posHint); // we must know how far we scrolled
            list.scrollBy(posHint);

            final int finalY = list.scroller.getFinalY();

            // A pending suppressClick ends the fling at once: it clears the flag and animating,
            // without settling or notifying the listener.
            if(list.suppressClick) {
                list.suppressClick = false;
                list.animating = false;
            }else if(finalY == currPos) {
                list.settleScroll();
            }else if(list.atBottomEdge || list.atTopEdge) {
                // we reach the edge
                // bounce back
                list.scroller.startScroll(0, 0, 0, list.maxOffset);
                list.handler.sendEmptyMessage(1731);
            }else {
                Message message = Message.obtain();
                message.what = 1729;
                message.arg1 = currPos;
                list.handler.sendMessage(message);
            }
        }else if(msg.what == 1730) {
            // settle scroll towards the target position
            final int lastPos = msg.arg1;
            final int deselectPos = msg.arg2;
            final int currPos = list.scroller.getCurrY();
            int posHint = currPos - lastPos;
            list.scrollOffset += Math.abs(posHint);

            // settleState 1037 negates the step, so the same positive scroller travel moves the
            // wheel the other way.
            if(list.settleState == 1037) {
                posHint *= -1;
            }

            list.scrollBy(posHint);

            // Stops once the scroller reaches deselectPos; settleState is reset to -1 before
            // updateSelection and the listener call.
            if(currPos >= deselectPos) {
                list.settleState = -1;
                list.animating = false;
                list.updateSelection();

                if(list.listener != null) {
                	list.listener.onItemSelected(list, list.adapter.getListItem(list.selectedIndex));
                }
            }else{
                    Message message = Message.obtain();
                    message.what = 1730;
                    message.arg1 = currPos;
                    message.arg2 = deselectPos;
                    list.handler.sendMessage(message);
            }
        }else if(msg.what == 1731) {
            // spring back, first half
            final int lastPos = msg.arg1;
            final int currPos = list.scroller.getCurrY();
            final int posHint = currPos - lastPos;

            // The first half offsets children by +step at the bottom edge and -step at the top,
            // and the second half uses the opposite signs over the same 0 to maxOffset run, so the
            // offsets cancel while the edge flag stays the same.
            if(list.atBottomEdge) {
                list.offsetChildren(posHint);
            }else if(list.atTopEdge) {
                list.offsetChildren(-posHint);
            }

            if(currPos < list.scroller.getFinalY()) {
                Message message = Message.obtain();
                message.what = 1731;
                message.arg1 = currPos;
                list.handler.sendMessage(message);
            }else{
                // scroll back again
                list.scroller.startScroll(0, 0, 0, list.maxOffset);
                list.handler.sendEmptyMessage(1732);
            }
        }else if(msg.what == 1732) {
            // spring back, second half
            final int lastPos = msg.arg1;
            final int currPos = list.scroller.getCurrY();
            final int posHint = currPos - lastPos;

            if(list.atBottomEdge) {
                list.offsetChildren(-posHint);
            }else if(list.atTopEdge) {
                list.offsetChildren(posHint);
            }

            if(currPos < list.scroller.getFinalY()) {
                Message msgg = Message.obtain();
                msgg.what = 1732;
                msgg.arg1 = currPos;
                list.handler.sendMessage(msgg);
            }else{
                // At the end of the bounce, drag, direction and animation state are reset before
                // the selection is updated and the listener is notified.
                list.scrollDirection = -1;
                list.verticalDrag = false;
                list.animating = false;
                list.suppressClick = false;
                list.updateSelection();

                if(list.listener != null) {
                	list.listener.onItemSelected(list, list.adapter.getListItem(list.selectedIndex));
                }
            }
        }
    }
}
