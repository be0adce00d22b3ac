/*
 * Contract through which a swipe handler asks whether swiping is allowed and reports swipe
 * progress.
 */
package app.animation;

public interface TouchStateListener
{

  public abstract boolean canSwipe(int i);

  public abstract int getSwipePosition();

  public abstract void onSwipeEnd(int i, int j, int k);

  public abstract void onSwipeMove(int i, int j, int k);
}
