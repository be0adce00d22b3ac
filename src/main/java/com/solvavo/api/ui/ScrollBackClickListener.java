/*
 * Handles the strip's back arrow: it moves scrollPosition one item left, smoothly scrolls to that
 * child's left edge and refreshes the arrows.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class ScrollBackClickListener
  implements View.OnClickListener
{
  private ScalableImageStrip tabBar;
  
  ScrollBackClickListener(ScalableImageStrip strip)
  {
    this.tabBar = strip;
  }
  
  public final void onClick(View view)
  {
    // At position 0 the click does nothing.
    if (this.tabBar.scrollPosition > 0)
    {
      ScalableImageStrip strip = this.tabBar;
      strip.scrollPosition -= 1;
      View child = this.tabBar.stripLayout.getChildAt(this.tabBar.scrollPosition);
      this.tabBar.smoothScrollTo(child.getLeft(), 0);
      // Arrows are updated only when enabled and on SDKs above 3.
      if (this.tabBar.arrowsEnabled)
      {
        if (KonyMain.mSDKVersion > 3) {
          this.tabBar.updateArrows();
        }
      }
      else {
        return;
      }
    }
  }
}
