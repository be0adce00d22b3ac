/*
 * Holds one tab's content. When the tab bar sits in a FlexContainer, it gives each FlexContainer
 * child an explicit height, the bar's measured height minus the tab row and the 6 dp tab line, and
 * measures that child again.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.animation.FlexContainer;

final class TabContentLayout extends LinearLayout {

  private TabInfo tab;

  TabContentLayout(TabInfo o, Context context) {
    super(context);
    tab = o;
  }

  @Override
  protected final void onMeasure(final int widthSpec, final int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
    // Outside a FlexContainer the normal LinearLayout measurement stands.
    if (!(tab.owner.getParent() instanceof FlexContainer))
      return;

    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = getChildAt(i);
      // For example, at density 2 with the default 64 dp tabs, a 600 px bar leaves 600 − 128 − 12
      // = 460 px.
      if (child instanceof FlexContainer) {
        ((FlexContainer)child).setExplicitHeight(tab.owner.getMeasuredHeight()
          - tab.owner.tabHeight - WidgetStyle.dpToPx(6));
        // The child is measured again with the incoming specs so that the new explicit height is
        // used.
        child.measure(widthSpec, heightSpec);
      }
    }
  }
}
