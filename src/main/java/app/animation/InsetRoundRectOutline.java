/*
 * Gives a view an outline shaped as a circle centred in the view's bounds after an optional inset.
 * Its diameter is the inner area's shorter side, or twice a non-zero radius that is no larger than
 * half of that side. A square area uses the full area, with that radius or else half the width.
 */
package app.animation;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class InsetRoundRectOutline extends ViewOutlineProvider
{

  private Rect inset;
  private int radius;

  public InsetRoundRectOutline(Rect rect, int i)
  {
    inset = rect;
    radius = i;
  }

  @Override
  public final void getOutline(View view, Outline outline)
  {
    int i = view.getWidth();
    int j = view.getHeight();
    int k = 0;
    int l = 0;
    if(inset != null)
    {
      k = 0 + inset.left;
      l = 0 + inset.top;
      i -= inset.right;
      j -= inset.bottom;
    }
    int innerWidth = i - k;
    int innerHeight = j - l;
    int i1 = innerWidth / 2;
    int j1 = innerHeight / 2;
    int k1;
    // Example: an inner area of 100 by 200 with radius 0 gives a 100-square circle centred
    // vertically, and radius 30 gives a 60-square circle at the centre.
    if(innerWidth < innerHeight)
    {
      if(radius != 0 && radius <= i1)
      {
        k1 = radius;
        i = k + i1 + k1;
        k = k + i1 - k1;
      } else
      {
        k1 = i1;
      }
      j = l + j1 + k1;
      l = l + j1 - k1;
    } else
    if(innerWidth > innerHeight)
    {
      if(radius != 0 && radius <= j1)
      {
        k1 = radius;
        j = l + j1 + k1;
        l = l + j1 - k1;
      } else
      {
        k1 = j1;
      }
      i = k + i1 + k1;
      k = k + i1 - k1;
    } else
    {
      if(radius != 0)
        k1 = radius;
      else
        k1 = i1;
    }
    outline.setRoundRect(k, l, i, j, k1);
    // Alpha 0 makes any shadow cast from this outline fully transparent.
    outline.setAlpha(0.0F);
  }
}
