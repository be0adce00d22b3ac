/*
 * Declares what a container exposes: enabling, margins, padding, skins, click handling, adding and
 * removing children and items, focus, size, weight, spacing, visibility, scrolling, cleanup and
 * access to its Android view.
 */
package com.solvavo.api.ui;

import android.view.View;

public interface ContainerApi  {
  void setEnabled(boolean arg1);
  void setMarginLeft(int arg1);
  void setMarginRight(int arg1);
  void setPaddingLeft(int arg1);
  void setPaddingRight(int arg1);
  void setClickListener(View.OnClickListener arg1);
  void addChild(StateSink arg1);
  void setPaddingTop(int arg1);
  void setPaddingBottom(int arg1);
  void setMarginTop(int arg1);
  void setSkin(String arg1);
  void setFocusSkin(String arg1);
  void setHoverSkin(String arg1);
  void setTextAt(String arg1, int arg2);
  void setTextAtWithHint(String arg1, int arg2, String arg3);
  /**
   * Padding and margin can each be set from a whole array in one call, beside the per-side
   * setters; the array's length and order are left to implementers.
   */
  void setPadding2(int[] arg1);
  void setMargin(int[] arg1);
  void cleanup();
  void addItem(WidgetStyle arg1);
  void requestLayout();
  View getView();
  void clearFocus();
  void removeItem(WidgetStyle arg1);
  void setItemText(String arg1, String arg2);
  void refresh();
  void removeAll();
  void removeAt(int arg1);
  void setFocus();
  void setHeight(int arg1);
  void setScaleMode(int arg1);
  void setSpacing(int arg1);
  void setWeight(float arg1);
  void setWidth(int arg1);
  void setVisible(boolean arg1);
  void setScrollable(boolean arg1);
}
