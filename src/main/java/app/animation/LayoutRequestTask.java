package app.animation;

/**
 * Posted from PreDrawListener so the new layout params take effect after the cancelled frame.
 */
final class LayoutRequestTask implements Runnable{
    private PreDrawListener measurer;
    LayoutRequestTask(PreDrawListener p) {
        measurer = p;
    }

    @Override
    public final void run() {
        measurer.list.requestLayout();
    }
}
