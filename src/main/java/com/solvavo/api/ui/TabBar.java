/*
 * Wraps an Android TabHost in a LinearLayout and builds its tabs from TabInfo entries, each of
 * which also creates its own tab content. setStyles turns three optional styles (selected, normal,
 * pressed) into shared drawables. createSelectorBackground combines them into a state list for
 * each tab, and a second state list colours the thin tab line. Styles should be set before tabs
 * are added, because addTab picks the indicator kind from the styled flag at that moment;
 * setTabStyles and refreshIcons only re-apply backgrounds. Tab changes go out through the state
 * sink and touches through the tab listener.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;
import app.animation.PaddedDrawable;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class TabBar extends LinearLayout implements TabHost.OnTabChangeListener, TabWidget, BrowserSizeProvider {

  /**
   * Default tab height, 64 dp converted to pixels; setTabHeight replaces it, and it is read
   * whenever a tab view is built.
   */
  private static final int DEFAULT_TAB_HEIGHT = WidgetStyle.dpToPx(64);
  private Drawable enabledDrawable;
  private Drawable normalDrawable;
  private StateListDrawable lineBackground;
  private Drawable pressedDrawable;
  private Drawable pressedLineDrawable;
  /**
   * TabInfo entries in add order; a position in this list matches the child index in the host's
   * TabWidget, which the loops over tabs.size() rely on.
   */
  private ArrayList tabs;
  private Drawable selectedDrawable;
  TabHost tabHost;
  boolean scrollableTabs;
  WidgetStyle selectedStyle;
  WidgetStyle normalStyle;
  WidgetStyle pressedStyle;
  /**
   * Given the tab index each time a TabInfo creates its content; may be null.
   */
  PageListener contentInitializer;
  private int tabLayoutId;
  int pendingIndex;
  /**
   * True only when setStyles found at least two of the three styles; decides whether tabs get
   * custom indicators and selector backgrounds.
   */
  private boolean styled;
  private StateSink stateListener;
  TabListener tabClickListener;

  int tabLineId;
  int tabHeight;
  /** true once setHeight has been called. */
  boolean heightSet;
  /**
   * Set by markRecreatePending; like heightSet, it makes tab content created afterwards be wrapped
   * in a scroll view.
   */
  boolean scrollRequested;

  LinearLayout.LayoutParams layoutParams;
  private int selectedIndex;

  public TabBar(Context context, final PageListener pageListener, final TabListener itemListener) {
    super(context);

    this.tabHost = null;
    this.tabs = new ArrayList();
    this.scrollableTabs = false;
    this.selectedStyle = null;
    this.normalStyle = null;
    this.pressedStyle = null;
    this.selectedDrawable = null;
    this.enabledDrawable = null;
    this.pressedDrawable = null;
    this.normalDrawable = null;
    this.pressedLineDrawable = null;
    this.lineBackground = null;
    this.styled = false;
    this.selectedIndex = 0;
    this.pendingIndex = 0;
    this.tabLineId = 0;
    this.tabLayoutId = 0;
    this.contentInitializer = null;
    this.tabClickListener = null;
    this.tabHeight = DEFAULT_TAB_HEIGHT;
    this.stateListener = null;
    this.scrollRequested = false;
    this.scrollableTabs = false;
    this.contentInitializer = pageListener;
    this.tabClickListener = itemListener;
    // Wrap-content by default; setTabMargins, setHeight and setWeight all change this one object.
    this.layoutParams = new LinearLayout.LayoutParams(-2, -2);

    // Both the layout and the tab line are looked up by resource name in the app's package, so a
    // "tabview" layout whose root is a TabHost must exist.
    this.tabLayoutId = context.getResources().getIdentifier("tabview", "layout", context.getPackageName());
    this.tabHost = (TabHost)inflate(KonyMain.getActContext(), this.tabLayoutId, null);
    // setup must run before any tab is added to a TabHost that was inflated by hand.
    this.tabHost.setup();
    addView(this.tabHost);
    this.tabHost.setOnTabChangedListener(this);
    this.tabLineId = context.getResources().getIdentifier("tabline", "id", context.getPackageName());
    // On SDK level 3 or lower the tab line starts collapsed.
    if (KonyMain.mSDKVersion <= 3)
      updateTabLine(false);
  }

  /**
   * Returns the style's background with only its first four corner radii set to the style's radius
   * and the last four zero. A zero radius, or a drawable that is not a PaddedDrawable, leaves the
   * background as it is.
   */
  private static Drawable roundedTopDrawable(final WidgetStyle style) {
    Drawable drawable = style.getStyledBackground(true);
    final int cornerRadius = style.getCornerRadius();
    if (cornerRadius != 0 && drawable instanceof PaddedDrawable) {
      final PaddedDrawable drawableWithCornerRadius = (PaddedDrawable)drawable;
      final float cornerRadii[] = new float[] {
        cornerRadius, cornerRadius,
        cornerRadius, cornerRadius,
        0, 0,
        0, 0
      };
      drawableWithCornerRadius.setCornerRadii(cornerRadii);
    }
    return drawable;
  }

  /**
   * Same as roundedTopDrawable, but all eight radii are zero, giving square corners; these
   * drawables back the tab line.
   */
  private static Drawable plainDrawable(final WidgetStyle style) {
    Drawable drawable = style.getStyledBackground(true);
    final int cornerRadius = style.getCornerRadius();
    if (cornerRadius != 0 && drawable instanceof PaddedDrawable) {
      final PaddedDrawable drawableWithCornerRadius = (PaddedDrawable)drawable;
      final float radius[] = new float[] {
        0, 0, 0, 0, 0, 0, 0, 0
      };
      drawableWithCornerRadius.setCornerRadii(radius);
    }
    return drawable;
  }

  /**
   * Fallback indicator that the host builds from the tab's name and icon. The new tab is the last
   * TabWidget child, so its index is childCount − 1. Its layout height is forced to tabHeight, and
   * only a styled bar replaces its background.
   */
  private void addTabWithIndicator(final TabInfo tabb, final TabHost.TabSpec tabSpec) {
    KonyMain.getActContext();
    this.tabHost.addTab(tabSpec.setIndicator(tabb.name, WidgetStyle.loadDrawable(tabb.iconKey)));
    final int tabIndex = this.tabHost.getTabWidget().getChildCount() - 1;
    View tabView = this.tabHost.getTabWidget().getChildAt(tabIndex);
    ViewGroup.LayoutParams params = tabView.getLayoutParams();
    params.height = this.tabHeight;
    if (this.styled)
      tabView.setBackgroundDrawable(createSelectorBackground());
  }

  /**
   * Shows the tab line at 6 dp or collapses it to zero height; TabContentLayout subtracts the same
   * 6 dp. requestLayout is needed because only the params object was changed.
   */
  private void updateTabLine(final boolean visible) {
    View tabLine = this.tabHost.findViewById(this.tabLineId);
    if (visible) {
      ViewGroup.LayoutParams params = tabLine.getLayoutParams();
      params.height = WidgetStyle.dpToPx(6);
      tabLine.setVisibility(VISIBLE);
    } else {
      ViewGroup.LayoutParams params = tabLine.getLayoutParams();
      params.height = 0;
      tabLine.setVisibility(INVISIBLE);
    }
    requestLayout();
  }

  /**
   * A new state list on each call, built over the same shared drawables. The first entry that
   * matches wins, so a tab that is pressed and also selected shows pressedDrawable.
   */
  final StateListDrawable createSelectorBackground() {
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(PRESSED_FOCUSED_STATE_SET, this.pressedDrawable);
    drawable.addState(PRESSED_ENABLED_STATE_SET, this.pressedDrawable);
    drawable.addState(SELECTED_STATE_SET, this.selectedDrawable);
    drawable.addState(FOCUSED_STATE_SET, this.selectedDrawable);
    drawable.addState(ENABLED_STATE_SET, this.enabledDrawable);
    drawable.addState(ENABLED_SELECTED_STATE_SET, this.selectedDrawable);
    return drawable;
  }

  /**
   * The TabInfo is kept in tabs and also serves as the content factory. A styled bar on SDK above
   * 3 gets a TabIndicatorView through setIndicator(View), called by reflection. If that call
   * fails, or the bar is unstyled, the text-and-icon indicator is used.
   */
  public void addTab(final TabInfo tabInfo) {
    this.tabs.add(tabInfo);
    TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(tabInfo.tabId).setContent(tabInfo);
    if (styled) {
      if (KonyMain.mSDKVersion > 3) {
        TabIndicatorView indicator = new TabIndicatorView(this, KonyMain.getActContext(), tabInfo);
        try {
          Method method = tabSpec.getClass().getMethod("setIndicator", View.class);
          method.invoke(tabSpec, indicator);
          this.tabHost.addTab(tabSpec);
        } catch (Exception e) {
          addTabWithIndicator(tabInfo, tabSpec);
        }
      } else {
        addTabWithIndicator(tabInfo, tabSpec);
      }
    } else {
      addTabWithIndicator(tabInfo, tabSpec);
    }
    // On either path the new tab is the last child, and its touch listener is bound to that index;
    // for example, the third tab added reports 2.
    final int tabIndex = this.tabHost.getTabWidget().getChildCount() - 1;
    this.tabHost.getTabWidget().getChildAt(tabIndex).setOnTouchListener(new TabTouchListener(this, tabIndex));
  }

  @Override
  public void setStateListener(StateSink listener) {
    this.stateListener = listener;
  }

  /**
   * Stores the three styles and decides whether the bar is styled. All three present, or exactly
   * one missing, counts as styled; for example, selected and normal with no pressed style makes
   * pressed use the selected style. None or only one given leaves the bar unstyled and collapses
   * the tab line.
   */
  public void setStyles(WidgetStyle selectedStyle, WidgetStyle normalStyle, WidgetStyle pressedStyle) {
    boolean validStateStyles = false;
    this.selectedStyle = selectedStyle;
    this.normalStyle = normalStyle;
    this.pressedStyle = pressedStyle;
    if (selectedStyle != null && normalStyle != null && pressedStyle != null)
      validStateStyles = true;
    else if (selectedStyle == null && normalStyle == null && pressedStyle == null)
      validStateStyles = false;
    else if ((selectedStyle != null || normalStyle != null) && (selectedStyle != null || pressedStyle != null) && (normalStyle != null || pressedStyle != null)) {
      // exactly one style is missing: fill it in from one of the others
      if (selectedStyle != null && normalStyle != null)
        this.pressedStyle = selectedStyle;
      else if (pressedStyle != null && normalStyle != null)
        this.selectedStyle = pressedStyle;
      else if (pressedStyle != null && selectedStyle != null)
        this.normalStyle = pressedStyle;
      validStateStyles = true;
    }
    if (!validStateStyles) {
      this.styled = false;
      updateTabLine(false);
    } else {
      this.styled = true;
      if (this.selectedStyle != null) {
        // The rounded form backs selected and focused tabs; the square form, also taken from the
        // selected style, backs the tab line when it is not pressed.
        selectedDrawable = roundedTopDrawable(this.selectedStyle);
        normalDrawable = plainDrawable(this.selectedStyle);
      }
      if (this.normalStyle != null)
        enabledDrawable = roundedTopDrawable(this.normalStyle);
      if (this.pressedStyle != null) {
        pressedDrawable = roundedTopDrawable(this.pressedStyle);
        pressedLineDrawable = plainDrawable(this.pressedStyle);
      }
      View tabLine = tabHost.findViewById(tabLineId);
      // The line shows the pressed style when pressed and the selected style in any other enabled
      // state; TabIndicatorView pushes the current tab's state into it.
      lineBackground = new StateListDrawable();
      lineBackground.addState(PRESSED_ENABLED_STATE_SET, pressedLineDrawable);
      lineBackground.addState(ENABLED_STATE_SET, normalDrawable);
      tabLine.setBackgroundDrawable(lineBackground);
    }
  }

  @Override
  public void setTabMargins(final int[] bounds) {
    // The bounds are written into the shared params, which are then set again so the change takes
    // effect.
    LayoutUtils.applyBounds(bounds, this, this.layoutParams);
    setLayoutParams(this.layoutParams);
  }

  @Override
  public void setPaddingValues(final int[] pad) {
    // pad holds left, top, right and bottom in that order and needs at least four entries.
    super.setPadding(pad[0], pad[1], pad[2], pad[3]);
  }

  /**
   * Only tabs added afterwards, and later content measuring, use the new height.
   */
  public void setTabHeight(final int height) {
    this.tabHeight = WidgetStyle.dpToPx(height);
  }

  @Override
  public final void setTabStyles(final WidgetStyle selectedStyle, final WidgetStyle normalStyle, final WidgetStyle pressedStyle) {
    // Existing tabs get new selectors only here, because setStyles alone rebuilds just the shared
    // drawables.
    setStyles(selectedStyle, normalStyle, pressedStyle);
    final int tabCount = this.tabs.size();
    for (int index = 0; index < tabCount; ++index)
      this.tabHost.getTabWidget().getChildAt(index).setBackgroundDrawable(createSelectorBackground());
  }

  @Override
  public void cleanup() {

    // Custom indicators exist only on styled bars with SDK above 3; the loop stops at the first
    // child that is not one, such as a fallback tab.
    if ((tabHost != null) && (styled) && (KonyMain.mSDKVersion > 3)) {
      for (int i = 0; i < tabs.size(); i++) {
        if (!(tabHost.getTabWidget().getChildAt(i) instanceof TabIndicatorView))
          break;
        final TabIndicatorView view = (TabIndicatorView)tabHost.getTabWidget().getChildAt(i);
        view.cleanup();
      }
    }

    if (lineBackground != null) {
      lineBackground.setCallback(null);
      lineBackground = null;
    }

    // Each drawable is detached from its callback before it is recycled.
    if (normalDrawable != null) {
      normalDrawable.setCallback(null);
      WidgetStyle.recycleDrawable(normalDrawable);
      normalDrawable = null;
    }
    if (pressedLineDrawable != null) {
      pressedLineDrawable.setCallback(null);
      WidgetStyle.recycleDrawable(pressedLineDrawable);
      pressedLineDrawable = null;
    }
    if (selectedDrawable != null) {
      selectedDrawable.setCallback(null);
      WidgetStyle.recycleDrawable(selectedDrawable);
      selectedDrawable = null;
    }
    if (enabledDrawable != null) {
      enabledDrawable.setCallback(null);
      WidgetStyle.recycleDrawable(enabledDrawable);
      enabledDrawable = null;
    }
    if (pressedDrawable != null) {
      pressedDrawable.setCallback(null);
      WidgetStyle.recycleDrawable(pressedDrawable);
      pressedDrawable = null;
    }
    if (tabs != null) {
      tabs.clear();
      tabs = null;
    }
    // tabHost becomes null, so any later call that uses the host fails; the bar cannot be reused
    // after cleanup.
    if (this.tabHost != null) {
      this.tabHost.setBackgroundDrawable(null);
      removeAllViews();
      this.tabHost = null;
    }
  }

  @Override
  public void setSelectedTab(final int[] selectedIdx) {
    // Only the first index is used; an empty array changes nothing.
    if (selectedIdx.length > 0) {
      this.selectedIndex = selectedIdx[0];
      this.tabHost.setCurrentTab(selectedIdx[0]);
    }
  }

  @Override
  public void setTabName(final String title, final int index) {
    // The title is found by the platform title id, which TabIndicatorView also gives its label; a
    // tab view without that id is left unchanged.
    View tabView = this.tabHost.getTabWidget().getChildTabViewAt(index);
    if (tabView.findViewById(android.R.id.title) != null) {
      TextView textView = (TextView)tabView.findViewById(android.R.id.title);
      textView.setText(title);
    }
  }

  @Override
  public long getDefaultWidth() {
    return ConfigReader.readLong("TabWidth");
  }

  @Override
  public long getDefaultHeight() {
    return ConfigReader.readLong("TabHeight");
  }

  @Override
  public View getContainer() {
    // Re-applies the remembered selection before the bar is handed out as its own container.
    this.tabHost.setCurrentTab(this.selectedIndex);
    return this;
  }

  @Override
  public int[] getSelectedIndices() {
    // The host holds the current tab, and the cached index is refreshed from it.
    this.selectedIndex = this.tabHost.getCurrentTab();
    return new int[] {
      this.selectedIndex
    };
  }

  @Override
  public void removeTabById(String caption) {
  }

  @Override
  public void setTabsVisible(boolean visible) {
    updateTabLine(visible);
  }

  @Override
  public void setVisibilityValue(int visible) {
    setVisibility(visible);
  }

  @Override
  public void removeTabAt(int index) {
  }

  @Override
  public void applyLayoutParams() {
    setLayoutParams(layoutParams);
  }

  @Override
  public void refreshIcons() {
    setStyles(selectedStyle, normalStyle, pressedStyle);
    // Same guard as in cleanup. Every child gets a new selector so that the drawables rebuilt by
    // setStyles show up.
    if ((tabHost != null) && (styled) && (KonyMain.mSDKVersion > 3)) {
      View tabView;
      final int len = tabs.size();
      for (int i = 0; i < len; i++) {
        // Handles every child as a plain view, so tabs that used the fallback indicator work too.
        tabView = tabHost.getTabWidget().getChildAt(i);
        tabView.setBackgroundDrawable(createSelectorBackground());
      }
    }
  }

  @Override
  public void markRecreatePending() {
    this.scrollRequested = true;
  }

  @Override
  public void onTabChanged(String id) {
    // The host calls this on any change of the current tab, including changes made by
    // setSelectedTab.
    if (this.stateListener != null)
      this.stateListener.updateState(TabState.SELECTED_TAB, getSelectedIndices());
  }

  @Override
  public void setFocus() {
    // Being focusable in touch mode lets requestFocus succeed even in touch mode; the flag is then
    // cleared so that later touches do not focus the bar.
    setFocusableInTouchMode(true);
    requestFocus();
    setFocusableInTouchMode(false);
  }

  @Override
  public void setHeight(int height) {
    // heightSet also makes tab content created from now on be wrapped in a scroll view.
    this.heightSet = true;
    this.layoutParams.height = height;
    setLayoutParams(layoutParams);
    // The layout request is posted, so it runs on a later turn of the message loop, after the new
    // params are in place.
    post(new TabLayoutRequester(this));
  }

  @Override
  public void setWeight(float weight) {
    // A width of zero plus a weight lets a LinearLayout parent share out spare width; these params
    // take effect only at the next setLayoutParams, for example applyLayoutParams.
    layoutParams.width = 0;
    layoutParams.weight = weight;
  }
}
