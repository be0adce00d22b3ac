/*
 * Requests a new layout of the target when run, and the target must be a FlexContainer; getView
 * posts it for rows whose holder has needsLayout set, and the adapter argument is ignored.
 */
package app.animation;

final class ListRowLayoutRequester implements Runnable {
    private Object target;

    ListRowLayoutRequester(WidgetListAdapter adapter, Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        ((FlexContainer)this.target).requestLayout();
    }
}
