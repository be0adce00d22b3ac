/*
 * Runs onPropertyGet for the stored key on the widget's custom view, storing the result in
 * propertyValue for the caller to read.
 */
package com.solvavo.api.ui;

final class PropertyFetchRunnable implements Runnable {
    private KonyCustomWidget widget;
    private Object key;

    PropertyFetchRunnable(KonyCustomWidget widget, Object key) {
        this.widget = widget;
        this.key = key;
    }

    @Override
    public final void run() {
        this.widget.propertyValue = this.widget.onPropertyGet(this.widget.customView, this.key);
    }
}
