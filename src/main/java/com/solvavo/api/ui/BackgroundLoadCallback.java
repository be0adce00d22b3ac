/*
 * Receives the drawable once a container's remote background finishes loading, stores it on the
 * container, then reapplies the container's background and padding.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

import app.animation.LoadListener;

final class BackgroundLoadCallback implements LoadListener {
    private ContainerLayout container;

    BackgroundLoadCallback(ContainerLayout container) {
        this.container = container;
    }

    @Override
    public final void onBackgroundLoaded(Drawable drawable) {
        this.container.backgroundDrawable = drawable;
        this.container.updateBackground();
    }
}
