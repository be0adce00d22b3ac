/*
 * Reports a tab's fixed index to the bar's tab listener when a touch on that tab ends. Returning
 * false leaves the event to the tab itself, so the host still switches tabs as usual.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

final class TabTouchListener implements View.OnTouchListener {

    private TabBar owner;
    private int index;

    public TabTouchListener(TabBar o, int i) {
      this.owner = o;
      this.index = i;
    }

    @Override
    public final boolean onTouch(final View tab, final MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // tabClickListener must not be null by the time any tab is touched.
        owner.tabClickListener.onTabSelected(this.index);
      }
      return false;
    }
  }
