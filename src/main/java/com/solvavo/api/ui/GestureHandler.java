/*
 * Pairs a gesture type with its listener and a detector built for that type. derive makes a copy
 * for another widget, with the listener bound to that widget.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;

import app.animation.GestureCallback;
import app.animation.GestureListener;

public final class GestureHandler {
    public int gestureType;
    public GestureListener listener;
    public GestureDetector detector;

    GestureHandler(int type, GestureListener gestureListener) {
        this.gestureType = type;
        this.listener = gestureListener;
        // Type 1 uses the platform detector; other types need that many pointers.
        Object created;
        if (this.gestureType == 1) {
            created = new GestureDetector(gestureListener);
        } else {
            // Example: type 2 gives a detector that reports scrolls, taps and flings only while
            // two pointers are down.
            created = new CustomGestureDetector(gestureListener);
            ((CustomGestureDetector)created).setRequiredPointers(this.gestureType);
        }

        this.detector = (GestureDetector)created;
    }

    public final GestureHandler derive(GestureContainerWidget widget) {
        return new GestureHandler(this.gestureType, this.listener.bindTo(widget));
    }

    public final void attachCallback(GestureCallback callback) {
        this.listener.attachCallback(callback);
    }
}
