/*
 * Runnable that tells the widget reached through its EndListener holder that its animation ended.
 */
package app.animation;

final class AnimationEndRunnable
  implements Runnable
{

  private EndListener holder;

  AnimationEndRunnable(EndListener endlistener)
  {
    holder = endlistener;
  }

  @Override
  public final void run()
  {
    holder.owner.widget.onWidgetAnimationEnd();
  }
}
