/*
 * Posted by CachedLinearLayoutManager after item changes; when run, it requests a layout of the
 * manager's RecyclerView.
 */
package app.animation;

final class RelayoutRunnable
  implements Runnable
{

  private CachedLinearLayoutManager owner;

  RelayoutRunnable(CachedLinearLayoutManager cachedlinearlayoutmanager)
  {
    owner = cachedlinearlayoutmanager;
  }

  @Override
  public final void run()
  {
    owner.view.requestLayout();
  }
}
