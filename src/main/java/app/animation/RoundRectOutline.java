/*
 * Gives a view an outline of its bounds shrunk by an optional inset, with a fixed corner radius
 * and a fully transparent outline alpha.
 */
package app.animation;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectOutline extends ViewOutlineProvider
{

  private Rect inset;
  private int radius;

  public RoundRectOutline(Rect rect, int i)
  {
    inset = rect;
    radius = i;
  }

  @Override
  public final void getOutline(View view, Outline outline)
  {
    int j = view.getWidth();
    int k = view.getHeight();
    int l = 0;
    int i1 = 0;
    // Example: a 300 by 200 view with all insets set to 10 gets the rect 10, 10, 290, 190.
    if(inset != null)
    {
      i1 = 0 + inset.left;
      l = 0 + inset.top;
      j -= inset.right;
      k -= inset.bottom;
    }
    int j1 = radius;
    outline.setRoundRect(i1, l, j, k, j1);
    outline.setAlpha(0.0F);
  }
}
