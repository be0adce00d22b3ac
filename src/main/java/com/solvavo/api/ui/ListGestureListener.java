package com.solvavo.api.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Turns taps and flings on a WheelPickerView into selection changes and fling animation.
 */
final class ListGestureListener extends GestureDetector.SimpleOnGestureListener {

    private WheelPickerView list;
    private Rect hitRect;
    private int pressedIndex;

    ListGestureListener(WheelPickerView list) {
        this.list = list;
    }

    /**
     * Records which item is under the finger, or -1 when no visible child contains the point. It
     * always returns true, because the detector otherwise drops the rest of the gesture.
     */
    public final boolean onDown(MotionEvent event) {
        int x = (int)event.getX(), y = (int)event.getY();
        Rect childRect = hitRect;
        if(childRect == null) {
            hitRect = new Rect();
            childRect = hitRect;
        }

        int foundIndex = -1;
        View child;

        // find the index of the touched item
        for(int i = list.getChildCount() - 1; i >= 0; i--) {
            child = list.getChildAt(i);

            // Invisible children are skipped. Children are checked from last to first, so the
            // last-drawn child wins where children overlap.
            if(child.getVisibility() == View.VISIBLE) {
                child.getHitRect(childRect);

                if(childRect.contains(x, y)) {
                    // In mode 1985 the first two children are padding rows, so 2 is subtracted:
                    // with firstIndex 10, child 3 maps to item 11.
                    foundIndex = list.mode == 1985 ? list.firstIndex + i - 2 : list.firstIndex + i;
                    break;
                }
            }
        }

        pressedIndex = foundIndex;
        return true; // should return true to complete this gesture
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean started = false;

        // A fling only runs while verticalDrag is set and neither edge has been reached; otherwise
        // it returns false.
        if(list.verticalDrag && !list.atBottomEdge && !list.atTopEdge) {
            list.animating = true;

            // cut down velocity, so that it will not fly too fast
            list.scroller.fling(0, 0, 0, (int)(velocityY * 0.75), 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Starts the fling loop in WheelScrollHandler with arg1 0, which matches the fling's
            // starting y of 0.
            list.handler.sendEmptyMessage(1729);
            started = true;
        }

        return started;
    }

    /**
     * A tap that hit no item recolors child 2 with selectedTextColor, unless that color is -1.
     */
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        if(pressedIndex >= 0) {
            list.setSelectedIndex(pressedIndex);
        }else if(list.selectedTextColor != -1){
            ((TextView)list.getChildAt(2)).setTextColor(list.selectedTextColor);
        }

        // The listener fires only for a tapped item whose index is at most itemCount - 5. With
        // itemCount 12, that means index 7 or lower.
        if(list.listener != null && list.selectedIndex <= (list.itemCount - 1 - 4) && pressedIndex != -1)
        	list.listener.onItemSelected(list, list.adapter.getListItem(list.selectedIndex));

        return true;
    }

    public final boolean onSingleTapUp(MotionEvent event) {
        // setting the touch states here
        list.clickEnabled = false;
        return true;
    }
}
