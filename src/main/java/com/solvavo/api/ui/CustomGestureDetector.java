/*
 * Detects scrolls, flings, taps, long presses and double taps for a set number of fingers. It
 * reports them to a GestureListener and an optional double-tap listener. onTouchEvent finds the
 * focus point of the pointers still down, then acts on the action code. A secondary pointer down
 * starts a gesture and schedules handler messages. Moves become scrolls once past the slop. A
 * pointer up yields a double-tap event, a single tap or a fling. Flags carry state from one event
 * to the next, and cancel clears them all. Recognizing a scroll, single tap, fling or double tap
 * requires the pointer count to equal requiredPointers.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyMain;

import app.animation.GestureListener;

public final class CustomGestureDetector extends GestureDetector {
    /**
     * Number of pointers a gesture needs; GestureHandler sets it to the gesture type.
     */
    private int requiredPointers = 2;
    private static final int longPressTimeout;
    private static final int tapTimeout;
    private static final int doubleTapTimeout;
    private boolean longpressEnabled;
    /**
     * Slops are stored squared so that distances can be compared without a square root. Touch slop
     * and move slop hold the same value but gate different flags.
     */
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    private int moveSlopSquare;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Copy of the last pointer-up event, used to time the gap to the next pointer down for double
     * taps; it is recycled when replaced.
     */
    private MotionEvent previousUpEvent;

    /**
     * True from a recognized double tap until the next pointer up; while set, moves and the up go
     * to onDoubleTapEvent.
     */
    private boolean inDoubleTap;
    /**
     * True after a pointer down until movement passes the touch slop; while it is set, a pointer
     * up counts as a single tap.
     */
    private boolean pendingTap;
    /**
     * Cleared once movement passes the move slop, so a tap that has moved cannot start a double
     * tap.
     */
    private boolean doubleTapArmed;
    boolean mStillDown;
    /**
     * Set by dispatchLongPress. While set, moves are ignored and the next pointer up reports
     * neither a tap nor a fling.
     */
    boolean longPressFired;
    /**
     * Focus point at the last reported scroll, the origin for the next scroll distance.
     */
    private float lastFocusX;
    private float lastFocusY;
    /**
     * Focus point at the last down, used to measure movement against the touch slop.
     */
    private float downFocusX;
    private float downFocusY;
    private VelocityTracker mVelocityTracker;
    final GestureListener gestureListener;
    OnDoubleTapListener mDoubleTapListener;
    /**
     * Copy of the latest pointer-down event, passed to listeners as the start of the gesture; it
     * is recycled when replaced.
     */
    MotionEvent mCurrentDownEvent;
    final Handler mHandler;

    /**
     * The platform constructor gets nulls, and this class uses its own handler and the application
     * context instead. The listener also becomes the double-tap listener when it implements that
     * interface.
     */
    private CustomGestureDetector(Context context, GestureListener listener, Handler handler) {
        super((Context)null, listener, (Handler)null);
        this.mHandler = new GestureMessageHandler(this);
        this.gestureListener = listener;
        if (listener instanceof OnDoubleTapListener) {
            this.setOnDoubleTapListener((OnDoubleTapListener)listener);
        }

        // The handler is already built by now, but a null listener still fails here before any
        // configuration is read.
        if (this.gestureListener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        } else {
            // The context argument is always replaced by the application context, so callers may
            // pass null.
            context = KonyMain.getAppContext();
            this.longpressEnabled = true;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            int touchSlop = configuration.getScaledTouchSlop();
            int doubleTapSlop = configuration.getScaledDoubleTapSlop();
            this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            // Example: a touch slop of 8 px gives 64, so a move of 6 px across and 6 px down (36 +
            // 36 = 72) exceeds it.
            this.touchSlopSquare = touchSlop * touchSlop;
            this.moveSlopSquare = touchSlop * touchSlop;
            this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        }
    }

    @Deprecated
    public CustomGestureDetector(GestureListener listener) {
        this((Context)null, listener, (Handler)null);
    }

    // Marks the long press as fired and reports it to the listener.
    static void dispatchLongPress(CustomGestureDetector detector) {
        // Removing message 3 closes the double-tap window, so the next pointer down cannot count
        // as a double tap.
        detector.mHandler.removeMessages(3);
        detector.longPressFired = true;
        detector.gestureListener.onLongPress(detector.mCurrentDownEvent);
    }

    @Override
    public final boolean isLongpressEnabled() {
        return this.longpressEnabled;
    }

    public final void setRequiredPointers(int count) {
        this.requiredPointers = count;
    }

    /**
     * Returns true only when a listener callback reports the event as handled.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        // The tracker is created lazily and recycled on pointer up and on cancel, so each gesture
        // gets a fresh one.
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }

        this.mVelocityTracker.addMovement(event);
        // Action 6 is ACTION_POINTER_UP; the pointer that is lifting is left out of the focus
        // average.
        boolean pointerUp = (action & 255) == 6;
        int skipIndex = pointerUp ? event.getActionIndex() : -1;
        int pointerCount = event.getPointerCount();
        float sumX = 0.0F;
        float sumY = 0.0F;

        // Focus point is the average of the pointers that stay down.
        for (int index = 0; index < pointerCount; ++index) {
            if (skipIndex != index) {
                sumX += event.getX(index);
                sumY += event.getY(index);
            }
        }

        // Example: three pointers at x 10, 20 and 30, with the third one lifting, give (10 + 20) /
        // 2 = 15.
        int divisor = pointerUp ? pointerCount - 1 : pointerCount;
        float focusX = sumX / (float) divisor;
        float focusY = sumY / (float) divisor;

        float scrollX;
        float scrollY;
        switch (action & 255) {
            // ACTION_DOWN only records the focus point; tap timing starts at the secondary pointer
            // down.
            case 0:
                this.lastFocusX = focusX;
                this.downFocusX = focusX;
                this.lastFocusY = focusY;
                this.downFocusY = focusY;
                break;
            // ACTION_MOVE: once a long press has fired, moves are reported as unhandled.
            case 2:
                if (this.longPressFired) {
                    return false;
                }

                // Distance runs from the last reported focus to the current one, so positive
                // values mean the focus moved left or up.
                scrollX = this.lastFocusX - focusX;
                scrollY = this.lastFocusY - focusY;
                if (this.inDoubleTap) {
                    handled = this.mDoubleTapListener.onDoubleTapEvent(event);
                } else if (this.pendingTap) {
                    int deltaX = (int) (focusX - this.downFocusX);
                    int deltaY = (int) (focusY - this.downFocusY);
                    int distance = deltaX * deltaX + deltaY * deltaY;
                    // The first scroll needs a move beyond the touch slop with exactly
                    // requiredPointers down. It then ends the pending tap and removes messages 1,
                    // 2 and 3.
                    if (distance > this.touchSlopSquare && pointerCount == this.requiredPointers) {
                        handled = this.gestureListener.onScroll(this.mCurrentDownEvent, event, scrollX, scrollY);
                        this.lastFocusX = focusX;
                        this.lastFocusY = focusY;
                        this.pendingTap = false;
                        this.mHandler.removeMessages(3);
                        this.mHandler.removeMessages(1);
                        this.mHandler.removeMessages(2);
                    }

                    // This is checked on its own, so a move past the slop with the wrong pointer
                    // count still disarms the double tap while the tap stays pending.
                    if (distance > this.moveSlopSquare) {
                        this.doubleTapArmed = false;
                    }
                } else if ((Math.abs(scrollX) >= 1.0F || Math.abs(scrollY) >= 1.0F) && pointerCount == this.requiredPointers) {
                    handled = this.gestureListener.onScroll(this.mCurrentDownEvent, event, scrollX, scrollY);
                    this.lastFocusX = focusX;
                    this.lastFocusY = focusY;
                }
                break;
            // ACTION_CANCEL removes every message, releases the tracker and clears all flags; the
            // stored event copies are kept.
            case 3:
                this.mHandler.removeMessages(1);
                this.mHandler.removeMessages(2);
                this.mHandler.removeMessages(3);
                this.mVelocityTracker.recycle();
                this.mVelocityTracker = null;
                this.inDoubleTap = false;
                this.mStillDown = false;
                this.pendingTap = false;
                this.doubleTapArmed = false;
                if (this.longPressFired) {
                    this.longPressFired = false;
                }
                break;
            // ACTION_POINTER_DOWN tests for a double tap against the previous up, then records
            // this down and schedules the tap and long-press messages.
            case 5: {
                boolean doubleTapHandled = false;
                doubleTapCheck:
                if (this.mDoubleTapListener != null) {
                    // A pending message 3 means the previous pointer down was within the
                    // double-tap timeout. The message is consumed here in either case.
                    boolean hadTapMessage = this.mHandler.hasMessages(3);
                    if (hadTapMessage) {
                        this.mHandler.removeMessages(3);
                    }

                    if (this.mCurrentDownEvent != null && this.previousUpEvent != null && hadTapMessage) {
                        MotionEvent downEvent = this.mCurrentDownEvent;
                        MotionEvent upEvent = this.previousUpEvent;
                        boolean isDoubleTap;
                        // A double tap needs an armed first tap, a gap of at most doubleTapTimeout
                        // since its up, and this down within the double-tap slop of the first
                        // down. Example: a slop of 100 gives 10000, so offsets of 60 and 70 (3600
                        // + 4900 = 8500) qualify.
                        if (this.doubleTapArmed && event.getEventTime() - upEvent.getEventTime() <= (long) doubleTapTimeout) {
                            int deltaX = (int) downEvent.getX() - (int) event.getX();
                            int deltaY = (int) downEvent.getY() - (int) event.getY();
                            isDoubleTap = deltaX * deltaX + deltaY * deltaY < this.doubleTapSlopSquare;
                        } else {
                            isDoubleTap = false;
                        }

                        if (isDoubleTap && pointerCount == this.requiredPointers) {
                            this.inDoubleTap = true;
                            doubleTapHandled = this.mDoubleTapListener.onDoubleTap(this.mCurrentDownEvent) | this.mDoubleTapListener.onDoubleTapEvent(event);
                            // A double tap skips rescheduling message 3, so a third tap cannot
                            // chain into another double tap.
                            break doubleTapCheck;
                        }
                    }

                    // A new double-tap window opens only when the pointer count matches.
                    if (pointerCount == this.requiredPointers) {
                        this.mHandler.sendEmptyMessageDelayed(3, (long) doubleTapTimeout);
                    }
                }

                this.lastFocusX = focusX;
                this.downFocusX = focusX;
                this.lastFocusY = focusY;
                this.downFocusY = focusY;
                if (this.mCurrentDownEvent != null) {
                    this.mCurrentDownEvent.recycle();
                }

                this.mCurrentDownEvent = MotionEvent.obtain(event);
                this.pendingTap = true;
                this.doubleTapArmed = true;
                this.mStillDown = true;
                this.longPressFired = false;
                // Times are absolute, counted from the event's down time: message 1 after the tap
                // timeout, message 2 after the tap plus long-press timeouts.
                if (this.longpressEnabled && pointerCount == this.requiredPointers) {
                    this.mHandler.removeMessages(2);
                    this.mHandler.sendEmptyMessageAtTime(2, this.mCurrentDownEvent.getDownTime() + (long) tapTimeout + (long) longPressTimeout);
                }

                this.mHandler.sendEmptyMessageAtTime(1, this.mCurrentDownEvent.getDownTime() + (long) tapTimeout);
                // onDown is called for every pointer down, whatever the pointer count.
                handled = doubleTapHandled | this.gestureListener.onDown(event);
                break;
            }
            // ACTION_POINTER_UP gives one outcome, checked in order: a double-tap event, the end
            // of a long press, a single tap, or a fling.
            case 6: {
                this.mStillDown = false;
                // Copied before the branches so that it can become previousUpEvent for the next
                // double-tap check.
                MotionEvent upEvent = MotionEvent.obtain(event);
                if (this.inDoubleTap) {
                    if (pointerCount == this.requiredPointers) {
                        handled = this.mDoubleTapListener.onDoubleTapEvent(event);
                    }
                } else if (this.longPressFired) {
                    this.mHandler.removeMessages(3);
                    this.longPressFired = false;
                } else if (this.pendingTap) {
                    if (pointerCount == this.requiredPointers) {
                        handled = this.gestureListener.onSingleTapUp(event);
                    }
                } else {
                    VelocityTracker tracker = this.mVelocityTracker;
                    int pointerId = event.getPointerId(0);
                    // Velocity is in pixels per second, capped at the maximum fling velocity, and
                    // read only for the first pointer's id.
                    tracker.computeCurrentVelocity(1000, (float) this.maxFlingVelocity);
                    float velocityY = tracker.getYVelocity(pointerId);
                    float velocityX = tracker.getXVelocity(pointerId);
                    // Example: with a minimum fling of 50 px/s, velocities of x 80 and y 10 give a
                    // fling, since one axis is enough.
                    if ((Math.abs(velocityY) > (float) this.minFlingVelocity || Math.abs(velocityX) > (float) this.minFlingVelocity) && pointerCount == this.requiredPointers) {
                        handled = this.gestureListener.onFling(this.mCurrentDownEvent, event, velocityX, velocityY);
                    }
                }

                if (this.previousUpEvent != null) {
                    this.previousUpEvent.recycle();
                }

                this.previousUpEvent = upEvent;
                if (this.mVelocityTracker != null) {
                    this.mVelocityTracker.recycle();
                    this.mVelocityTracker = null;
                }

                // Messages 1 and 2 are dropped on release, while message 3 stays so that the next
                // pointer down can still form a double tap.
                this.inDoubleTap = false;
                this.mHandler.removeMessages(1);
                this.mHandler.removeMessages(2);
                break;
            }
            default:
                break;
        }

        return handled;
    }

    @Override
    public final void setOnDoubleTapListener(OnDoubleTapListener listener) {
        this.mDoubleTapListener = listener;
    }

    @Override
    public final void setIsLongpressEnabled(boolean enabled) {
        this.longpressEnabled = enabled;
    }

    static {
        // Timeouts are read once from the platform's static defaults and shared by every instance.
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }
}
