/*
 * Runnable that TabBar.setHeight posts so the bar requests a new layout when the message loop
 * reaches it.
 */
package com.solvavo.api.ui;

import java.lang.Runnable;

final class TabLayoutRequester implements Runnable{

  private TabBar owner;

  TabLayoutRequester(TabBar o) {
    this.owner = o;
  }

  @Override
  public final void run() {
    owner.requestLayout();
  }
}
