/*
 * Pre-draw hook on the anchor's view tree. Each pass recomputes the popup width and refreshes the
 * popup, and only one PreDrawIdleHandler is kept queued to remove it later. Returning true lets
 * the draw continue.
 */
package com.solvavo.api.ui;

import android.os.Looper;
import android.view.ViewTreeObserver;

final class PopupPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final PopupDialog popup;

    PopupPreDrawListener(PopupDialog popup) {
        this.popup = popup;

    }

    @Override
    public final boolean onPreDraw() {
        popup.updateWidth();
        popup.refreshIfHasContent();
        if (!popup.idleHandlerQueued) {
            Looper.myQueue().addIdleHandler(new PreDrawIdleHandler(this));
            popup.idleHandlerQueued = true;
        }
        return true;
    }
}
