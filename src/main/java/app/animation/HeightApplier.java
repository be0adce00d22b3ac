/*
 * A Runnable that requests a fresh layout of the list it holds when run.
 */
package app.animation;

final class HeightApplier implements Runnable {
    private PullRefreshListView list;
    HeightApplier(PullRefreshListView l) {
        list = l;
    }

    @Override
    public final void run() {
        list.requestLayout();
    }
}
