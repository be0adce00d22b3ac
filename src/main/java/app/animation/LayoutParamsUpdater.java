/*
 * Reapplies the widget's stored layoutParams when run; setHeight posts it so a changed height is
 * applied from the view's message queue.
 */
package app.animation;

final class LayoutParamsUpdater implements Runnable {
    private SegmentWidget widget;

    LayoutParamsUpdater(SegmentWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        this.widget.setLayoutParams(this.widget.layoutParams);
    }
}
