/*
 * Handles the strip's forward arrow: it moves scrollPosition one item right, smoothly scrolls to
 * that child's left edge and refreshes the arrows.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class ScrollForwardClickListener
  implements View.OnClickListener
{
  private ScalableImageStrip tabBar;
  
  ScrollForwardClickListener(ScalableImageStrip strip)
  {
    this.tabBar = strip;
  }
  
  public final void onClick(View view)
  {
    // Stops at the last index: with 5 items, position 4 goes no further; an empty strip gives -1,
    // so it never moves.
    if (this.tabBar.scrollPosition < this.tabBar.items.size() - 1)
    {
      ScalableImageStrip strip = this.tabBar;
      strip.scrollPosition += 1;
      View child = this.tabBar.stripLayout.getChildAt(this.tabBar.scrollPosition);
      this.tabBar.smoothScrollTo(child.getLeft(), 0);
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
