/*
 * Solid colour drawable whose reported padding comes from a set Rect when one is present, and
 * otherwise from ColorDrawable itself.
 */
package app.animation;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

final class PaddedColorDrawable extends ColorDrawable
{

  private Rect padding;

  /**
   * The provider argument is not kept.
   */
  public PaddedColorDrawable(BackgroundProvider backgroundprovider, int i)
  {
    super(i);
  }

  @Override
  public final boolean getPadding(Rect rect)
  {
    if(padding != null)
    {
      rect.set(padding);
      // Returning true tells the caller that this drawable has padding.
      return true;
    } else
    {
      return super.getPadding(rect);
    }
  }

  public final void setPadding(Rect rect)
  {
    padding = rect;
  }
}
