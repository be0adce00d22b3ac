/*
 * Idle handler queued by PopupPreDrawListener. Once the main thread goes idle, it removes the
 * popup's pre-draw listener, clears the queued flag, and returns false so it runs only once.
 */
package com.solvavo.api.ui;

import android.os.MessageQueue;

final class PreDrawIdleHandler implements MessageQueue.IdleHandler {

    private PopupPreDrawListener listener;

    PreDrawIdleHandler(PopupPreDrawListener listener){
        this.listener = listener;

    }

    @Override
    public final boolean queueIdle() {
        if (listener.popup.anchorView !=null) {
            listener.popup.anchorView.getViewTreeObserver().removeOnPreDrawListener(listener.popup.preDrawListener);
        }
        listener.popup.idleHandlerQueued = false;
        return false;
    }
}
