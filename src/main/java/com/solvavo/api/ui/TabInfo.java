/*
 * Describes one tab and acts as its content factory. When the host asks for the content, the view
 * comes from contentProvider and is wrapped in a TabContentLayout, and also in a vertical
 * ScrollHostView when needed. The bar's page listener is then given this tab's index.
 * contentProvider must be set before the host first asks for content.
 */
package com.solvavo.api.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.solvavo.android.KonyMain;

public final class TabInfo implements TabHost.TabContentFactory {
  /**
   * Set at construction and reported to the page listener; it is not read back from the host.
   */
  private int index;
  String tabId;
  String name;
  String iconKey;
  Renderable contentProvider;

  final TabBar owner;

  TabInfo(TabBar o, String id, String title, String icon, int tabIndex) {
    this.owner = o;
    this.tabId = null;
    this.name = null;
    this.iconKey = null;
    this.index = 0;
    this.tabId = id;
    this.name = title;
    this.iconKey = icon;
    this.index = tabIndex;
  }

  @Override
  public final View createTabContent(final String tag) {
    View view = this.contentProvider.getView();
    
    // The content is wrapped in a scroll view when scrolling was requested,
    // a height was set, or scrollable tabs hold content that does not
    // scroll by itself.
    TabContentLayout tabContentLayout = new TabContentLayout(this, KonyMain.getActivityContext());
    ViewGroup content = tabContentLayout; 
    tabContentLayout.addView(view);

    if(this.owner.scrollRequested || this.owner.heightSet || 
        (this.owner.scrollableTabs && !this.contentProvider.fillsPage())){
      ScrollHostView scrollView = new ScrollHostView(KonyMain.getActContext());
      scrollView.setScrollContainer(true);
      scrollView.setScrollDirection(ScrollContainer.SCROLL_VERTICAL);
      scrollView.setLayoutParams(new ViewPager.LayoutParams());
      scrollView.addView(content);
      content = scrollView;
    }
    
    // Runs after the content view exists.
    if(this.owner.contentInitializer != null)
      this.owner.contentInitializer.initialize(this.index);
    return content;
  }
}
