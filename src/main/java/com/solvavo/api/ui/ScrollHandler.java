/*
 * Drives a ListBase's animated scrolling as a chain of messages to itself. Each handled message
 * moves the list one step through scrollByOffset and, if the goal is not yet reached, queues the
 * next message, so one step runs per pass of the looper. Codes 1 and -1 step toward a target row,
 * 1037 and 1038 follow the scroller toward a final X, and 1039 follows the scroller until it stops
 * or the selection leaves the rows. The first two loops finish by setting scrollState to 769.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler extends Handler {
    private ListBase list;

    ScrollHandler(ListBase list) {
        this.list = list;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case -1:
            case 1: {
                // step toward the target position, slowing down for the last few rows
                int target = message.arg1;
                int distance = Math.abs(this.list.selectedPosition - target);
                // Near the target the step shrinks. Distance 6 gives f = 1.0 and distance 2 gives
                // 0.5, so with scrollStep 40 the offsets are 40 and 20.
                float f = distance > 4 ? 1.0f : ((float) distance) / 4.0f;
                int what = message.what;
                // Code 1 scrolls by a positive offset, and -1 by the same amount negated.
                int offset = what == 1 ? (int) (((float) this.list.scrollStep) * f) : (int) ((-((float) this.list.scrollStep)) * f);
                this.list.scrollByOffset(offset);
                // Until selectedPosition equals target, a fresh message carries the same target,
                // arg2 and direction into the next step.
                if (this.list.selectedPosition != target) {
                    Message next = Message.obtain();
                    next.arg1 = target;
                    next.arg2 = message.arg2;
                    next.what = what;
                    sendMessage(next);
                    return;
                }
                this.list.scrollState = 769;
                if (this.list.pageScrollListener != null) {
                    // arg2 1040 makes the finished step sequence report a click; any other value
                    // reports only a position change.
                    if (message.arg2 == 1040) {
                        this.list.pageScrollListener.onPositionClicked(target);
                        return;
                    } else {
                        this.list.pageScrollListener.onPositionChanged(target);
                        return;
                    }
                }
                return;
            }
            case 1037:
            case 1038: {
                // computeScrollOffset advances the scroller and returns false once it has
                // finished. arg1 holds the X reached by the previous step, so only the difference
                // since then is scrolled.
                boolean scrolling = this.list.scroller.computeScrollOffset();
                int previousX = message.arg1;
                int currX = this.list.scroller.getCurrX();
                this.list.scrollByOffset(currX - previousX);
                int finalX = message.arg2;
                if (!scrolling) {
                    // Once the scroller has finished, the snap through adjustScroll(0) and the
                    // position report happen only if scrollState was 770.
                    if (this.list.scrollState == 770) {
                        this.list.adjustScroll(0);
                        if (this.list.pageScrollListener != null) {
                            this.list.pageScrollListener.onPositionChanged(this.list.selectedPosition);
                        }
                    }
                    this.list.scrollState = 769;
                    return;
                } else if ((message.what == 1038 && currX > finalX) || (message.what == 1037 && currX < finalX)) {
                    Message next = Message.obtain();
                    next.arg1 = currX;
                    next.arg2 = finalX;
                    next.what = message.what;
                    sendMessage(next);
                    return;
                } else {
                    this.list.adjustScroll(0);
                    if (this.list.pageScrollListener != null) {
                        this.list.pageScrollListener.onPositionChanged(this.list.selectedPosition);
                    }
                    this.list.scroller.forceFinished(true);
                    this.list.scrollState = 769;
                    return;
                }
            }
            case 1039: {
                boolean finished = false;
                if (!this.list.scroller.computeScrollOffset()) {
                    finished = true;
                }
                if (finished) {
                    if (this.list.scrollState == 770) {
                        this.list.onScrollFinished();
                        return;
                    }
                    return;
                } else if (this.list.selectedPosition == -1 || this.list.selectedPosition == this.list.rowCount) {
                    this.list.onScrollFinished();
                    return;
                } else {
                    int previousX = message.arg1;
                    int currX = this.list.scroller.getCurrX();
                    int delta = currX - previousX;
                    // A zero delta skips the scroll, but the loop still requeues itself until the
                    // scroller finishes.
                    if (delta != 0) {
                        this.list.scrollByOffset(delta);
                    }
                    Message next = Message.obtain();
                    next.arg1 = currX;
                    next.what = 1039;
                    sendMessage(next);
                    return;
                }
            }
            default:
                return;
        }
    }
}
