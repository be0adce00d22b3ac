/*
 * Handles a tap on a tab container: it selects the item inside it, moves the highlight, scrolls to
 * it, forwards the click, signals navigation at either end and syncs scrollPosition for the arrow
 * buttons.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

final class TabClickListener
  implements View.OnClickListener
{
  private ScalableImageStrip tabBar;
  
  TabClickListener(ScalableImageStrip strip)
  {
    this.tabBar = strip;
  }
  
  public final void onClick(View view)
  {
    // items holds the first child of each container, so the tapped tab is found by that child; it
    // gives -1 if absent.
    int index = this.tabBar.items.indexOf(((ViewGroup)view).getChildAt(0));
    // Tapping the selected tab again skips the highlight change but still scrolls and notifies.
    if (index != this.tabBar.selectedIndex)
    {
      this.tabBar.applyBackground(this.tabBar.selectedIndex, false);
      this.tabBar.selectedIndex = index;
      this.tabBar.applyBackground(this.tabBar.selectedIndex, true);
    }
    this.tabBar.scrollToView(view);
    if (this.tabBar.clickListener != null) {
      this.tabBar.clickListener.onClick(view);
    }
    if (this.tabBar.selectionListener != null)
    {
      // The end is checked first, so a one-item strip with both flags only fires
      // onNavigate(false).
      if ((this.tabBar.wrapAtEnd) && (this.tabBar.selectedIndex == this.tabBar.items.size() - 1)) {
        this.tabBar.selectionListener.onNavigate(false);
      } else if ((this.tabBar.wrapAtStart) && (this.tabBar.selectedIndex == 0)) {
        this.tabBar.selectionListener.onNavigate(true);
      }
    }
    // The arrow buttons continue from the selected tab.
    this.tabBar.scrollPosition = this.tabBar.selectedIndex;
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
