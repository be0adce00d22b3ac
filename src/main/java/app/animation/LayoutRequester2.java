package app.animation;

/**
 * Runs requestLayout later on a view that must be a FlexContainer.
 */
final class LayoutRequester2 implements Runnable {
    private Object target;

    LayoutRequester2(WidgetListAdapter adapter, Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        ((FlexContainer)this.target).requestLayout();
    }
}
