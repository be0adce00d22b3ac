/*
 * Custom tab indicator for styled bars: an optional icon centred at the top and an optional
 * single-line marquee title centred at the bottom, over a selector background taken from the
 * owning TabBar. Each tab has zero width and weight 1, so tabs share the row equally, and the
 * owner's tabHeight as its height. On every state change the title takes the colours of the
 * pressed, selected or normal style, and the current tab copies its state onto the tab line.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

final class TabIndicatorView extends RelativeLayout {

  private StateListDrawable stateBackground;
  private Drawable iconDrawable;
  private TabBar owner;

  public TabIndicatorView(TabBar o, Context context, final TabInfo tab) {
    super(context);
    this.stateBackground = null;
    this.iconDrawable = null;

    this.owner = o;
    
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WidgetStyle.dpToPx(0), owner.tabHeight, 1.0F);
    
    this.setLayoutParams(params);

    if (tab.iconKey != null) {
      KonyMain.getActContext();
      this.iconDrawable = WidgetStyle.loadDrawable(tab.iconKey);
      final ImageView imageView = new ImageView(KonyMain.getActContext());
      imageView.setImageDrawable(this.iconDrawable);
      RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      iconLayoutParams.addRule(CENTER_HORIZONTAL);
      addView(imageView, iconLayoutParams);
    }

    if ((tab.name != null) && (!tab.name.equals(""))) {
      RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      textLayoutParams.addRule(CENTER_HORIZONTAL);
      textLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
      final TextView textView = new TextView(KonyMain.getActContext());
      // The platform title id lets TabBar.setTabName and drawableStateChanged find this label.
      textView.setId(android.R.id.title);
      textView.setText(tab.name);
      // Starts in the normal style's colours; drawableStateChanged updates them later.
      if (owner.normalStyle != null)
        owner.normalStyle.applyColorStyle(textView);

      textView.setSingleLine();
      textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      textView.setHorizontallyScrolling(true);
      addView(textView, textLayoutParams);
    }
    this.stateBackground = this.owner.createSelectorBackground();
    setBackgroundDrawable(stateBackground);

    getLayoutParams();
  }

  /**
   * Detaches and drops the background and icon; called from TabBar.cleanup.
   */
  public void cleanup() {
    if (this.stateBackground != null) {
      this.stateBackground.setCallback(null);
      this.stateBackground = null;
    }
    if (this.iconDrawable != null) {
      this.iconDrawable.setCallback(null);
      this.iconDrawable = null;
    }
    setBackgroundDrawable(null);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    final View tabTitle = findViewById(android.R.id.title);
    if (tabTitle != null) {
      // Pressed wins over selected and selected over normal; a missing style falls through to the
      // next one.
      if (owner.pressedStyle != null && this.isPressed())
        owner.pressedStyle.applyColorStyle((TextView)tabTitle);
      else if (owner.selectedStyle != null && this.isSelected())
        owner.selectedStyle.applyColorStyle((TextView)tabTitle);
      else if (owner.normalStyle != null)
        owner.normalStyle.applyColorStyle((TextView)tabTitle);
    }
    // Only the current tab drives the line's state list, so pressing another tab leaves the line
    // unchanged.
    if (owner.tabHost.getCurrentTabView() == this)
      owner.tabHost.findViewById(owner.tabLineId).getBackground().setState(getDrawableState());
  }
}
