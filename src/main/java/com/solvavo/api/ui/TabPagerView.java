/*
 * Builds a tab control from a vertical root layout holding a ViewPager of tab pages, with an
 * optional horizontal strip of indicator icons below it, and keeps pager, icons and listeners in
 * step. The tabs vector is shared with the adapter, which builds pages from it, and selectedIndex
 * is shared with the icon click listener. Every page change reaches onPageSelected, which notifies
 * the page and tab listeners, marks the icon and reports to the state sink. Inserting or removing
 * a tab detaches and reattaches the adapter so the pager rebuilds its pages.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.animation.BrowserSizeProvider;

import com.solvavo.android.KonyMain;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

final public class TabPagerView implements ViewPager.OnPageChangeListener, TabWidget, BrowserSizeProvider {

    /**
     * Set by setHeight; once true, the adapter wraps every new page in a scroll container.
     */
    boolean heightFixed;

    /**
     * Holds TabItem objects in page order; adapter positions are indices into it.
     */
    Vector tabs = new Vector(5);

    ViewPager pager = null;

    LinearLayout rootLayout = null;
    private LinearLayout.LayoutParams rootParams = null;
    private LinearLayout tabStrip = null;
    private HorizontalScrollView tabScroll = null;

    /**
     * Currently selected tab index
     */
    int selectedIndex = 0;

    private boolean tabsEnabled = true;

    /**
     * Image names for the highlighted and normal indicator icons; the setters ignore blank
     * replacements.
     */
    private String activeIcon = "page_indicator_active.png", inactiveIcon = "page_indicator_inactive.png";

    //Recycle tab pages for speed.
    Queue recycledPages = new LinkedList();

    private PageListener pageListener = null;

    private TabListener tabListener = null;

    private TabPagerAdapter adapter = null;

    /**
     * Receives SELECTED_TAB updates after page changes and icon taps; may stay null.
     */
    StateSink stateListener = null;

    private View.OnClickListener tabClickListener = new TabIconClickListener(this);

    /**
     * Set by markRecreatePending and never cleared here; while true the adapter wraps new pages in
     * scroll containers.
     */
    boolean recreatePending = false;

    public TabPagerView(final Context context, final PageListener pageListener, final TabListener listener) {
        this.pageListener = pageListener;
        tabListener = listener;
        //create root element
        rootLayout = new LinearLayout(context);
        //center gravity
        rootLayout.setGravity(Gravity.CENTER);
        //make it vertical
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        pager = new ViewPager(context);
        // Keeps up to two pages on each side of the current one alive, so destroyItem runs only
        // for pages further away.
        pager.setOffscreenPageLimit(2);
        // Zero height with weight 1 gives the pager the vertical space left over after the icon
        // strip.
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        adapter = new TabPagerAdapter(this);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        rootLayout.addView(pager, pagerParams);
        // Posted rather than run now, so page 0 is reported after construction has finished.
        rootLayout.post(new InitialPageSelector(this));
    }

    /**
     * Highlights the icon at index, scrolls the strip to it and dims the previous icon. Without a
     * strip or an icon name, nothing changes, not even selectedIndex.
     */
    final void selectTab(final int index) {
        if (tabStrip != null && activeIcon != null && inactiveIcon != null) {
            LinearLayout container = (LinearLayout) tabStrip.getChildAt(index);
            KonyImageView imgView = (KonyImageView) container.getChildAt(0);
            imgView.setImageUrl(activeIcon);
            imgView.refresh();
            //scroll to the corresponding view.
            int[] tabCoord = new int[2];
            imgView.getLocationOnScreen(tabCoord);
            // Asking the scroller to focus the icon scrolls it into view.
            tabScroll.requestChildFocus(imgView, imgView);
            // The old icon is skipped when it is the same index or lies past the strip's end, as
            // after a removal.
            if (selectedIndex != index && selectedIndex < tabStrip.getChildCount()) {
                container = (LinearLayout) tabStrip.getChildAt(selectedIndex);
                imgView = (KonyImageView) container.getChildAt(0);
                imgView.setImageUrl(inactiveIcon);
                imgView.refresh();
            }
            selectedIndex = index;
        }
    }

    /**
     * Out-of-range indices are ignored because getChildAt returns null for them.
     */
    private void setTabIcon(final String url, final int tabIndex) {
        if (tabsEnabled && url != null && tabStrip != null) {
            LinearLayout container = (LinearLayout) tabStrip.getChildAt(tabIndex);
            if (container != null) {
                KonyImageView imgView = (KonyImageView) container.getChildAt(0);
                imgView.setImageUrl(url);
                imgView.refresh();
            }
        }
    }

    /**
     * Appends one inactive icon at the end of the strip, tagged with the strip position that the
     * click listener later reads.
     */
    private void addTabView() {
        if (tabsEnabled && tabStrip != null) {
            final int tabIndex = tabStrip.getChildCount(); //calculate pos
            final KonyImageView imgView = new KonyImageView(KonyMain.getActContext());
            imgView.setFocusable(true); //enable focus handling
            imgView.setImageUrl(inactiveIcon);
            imgView.setMargins(new int[] {WidgetStyle.dpToPx(5), WidgetStyle.dpToPx(5), WidgetStyle.dpToPx(5), WidgetStyle.dpToPx(5)});
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imgView.setLayoutParams(params);
            imgView.setOnClickListener(tabClickListener);
            imgView.setTag(Integer.valueOf(tabIndex));
            imgView.attachToContainer();
            tabStrip.addView(imgView.getContainer());
        }
    }

    @Override
    public final void setTabsVisible(final boolean value) {
    }

    @Override
    public final void setVisibilityValue(final int value) {
        rootLayout.setVisibility(value);
    }

    @Override
    public final void setTabStyles(final WidgetStyle common, final WidgetStyle active, final WidgetStyle inactive) {
    }

    /**
     * Appending never shifts existing pages, so notifying the adapter is enough.
     */
    public final void addTab(final TabItem tab) {
        tabs.add(tab);
        addTabView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Detaching the adapter makes the pager drop its pages, and reattaching rebuilds every
     * position against the shifted vector. The new icon still goes at the end of the strip.
     */
    public final void insertTab(final TabItem tab, int tabIndex) {
        pager.setAdapter(null); //reset adapter
        //update the vector
        tabs.add(tabIndex, tab);
        //update the adapter
        pager.setAdapter(adapter);
        addTabView();
    }

    @Override
    public final void setStateListener(StateSink stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public final void removeTabById(final String id) {
        // Removes only the first tab whose id equals the argument; an unknown id does nothing, and
        // every tab needs a non-null id.
        boolean found = false;
        Enumeration tabIT = tabs.elements();
        int tabIndex = 0;
        TabItem tab = null;
        while (tabIT.hasMoreElements()) {
            tab = (TabItem) tabIT.nextElement();
            if (tab.id.equals(id)) {
                found = true;
                break;
            }
            ++tabIndex;
        }
        if (found) {
            //remove the tab
            removeTabAt(tabIndex);
        }
    }

    /**
     * Enabling builds the strip once, with an icon per existing tab, and restores the current
     * selection. Disabling removes the strip and drops its references, so a later enable rebuilds
     * it from tabs.
     */
    public final void setTabStripEnabled(final boolean value) {
        //set the flag
        tabsEnabled = value;
        if (value) {
            if (tabStrip == null) {
                final KonyMain act = KonyMain.getActContext();
                tabScroll = new TabScrollView(this, act);
                tabScroll.setHorizontalScrollBarEnabled(false);
                LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
                //Add spacing at the sides of tabs and below of tabs
                scrollParams.setMargins(WidgetStyle.dpToPx(3), WidgetStyle.dpToPx(5), WidgetStyle.dpToPx(3), WidgetStyle.dpToPx(5));
                tabStrip = new LinearLayout(act);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                //Add spacing at the sides of tabs
                params.setMargins(WidgetStyle.dpToPx(3), params.topMargin, WidgetStyle.dpToPx(3), params.bottomMargin);
                tabStrip.setGravity(Gravity.CENTER);
                tabScroll.addView(tabStrip, params);
                rootLayout.addView(tabScroll, scrollParams);
                int tabCount = tabs.size();
                for (int i = 0; i < tabCount; ++i) {
                    addTabView();
                }
                if (tabCount > 0) {
                    selectTab(selectedIndex);
                    pager.setCurrentItem(selectedIndex, true);
                }
            }
        } else {
            if (tabScroll != null) {
                rootLayout.removeView(tabScroll);
                tabStrip = null;
                tabScroll = null;
            }
        }
    }

    @Override
    public final void setTabMargins(int[] margins) {
        LayoutUtils.applyMargins(margins, rootLayout, rootParams);
        rootLayout.setLayoutParams(rootParams);
    }

    @Override
    public final void setPaddingValues(int[] paddings) {
        rootLayout.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
    }

    public final void setActiveIcon(final String icon) {
        // Blank names are ignored; only the selected tab's icon is repainted now.
        if (icon != null && icon.trim().length() > 0) {
            activeIcon = icon;
            if (tabsEnabled && tabs.size() > 0) {
                setTabIcon(icon, selectedIndex);
            }
        }
    }

    /**
     * Repaints every icon except the selected one; blank names are ignored.
     */
    public final void setInactiveIcon(final String icon) {
        if (icon != null && icon.trim().length() > 0) {
            inactiveIcon = icon;
            final int tabCount = tabs.size();
            if (tabsEnabled && tabCount > 0) {
                for (int i = 0; i < tabCount; ++i) {
                    if (i != selectedIndex) {
                        setTabIcon(icon, i);
                    }
                }
            }
        }
    }

    @Override
    final public void cleanup() {
        pager.setAdapter(null); //release the references to views that are rendered here
        if (tabStrip != null) {
            // Walks as many icons as there are tabs, skipping any missing icon container.
            final int tabCount = tabs.size();
            for (int i = 0; i < tabCount; ++i) {
                LinearLayout container = (LinearLayout) tabStrip.getChildAt(i);
                if (container != null) {
                    ((KonyImageView) container.getChildAt(0)).cleanup();
                }
            }
            tabStrip.removeAllViews();
        }
    }

    @Override
    public final void setSelectedTab(final int index[]) {
        // An empty array or an empty tab list does nothing; an index past the end is clamped to
        // the last tab.
        int tabCount = index.length;
        if (tabCount > 0 && tabs.size() > 0) {
            // Only the first index is used, since one tab is selected at a time.
            int tabIndex = index[0];
            if (index[0] >= tabs.size()) {
                tabIndex = tabs.size() - 1;
            }
            selectTab(tabIndex);
            pager.setCurrentItem(tabIndex, true);
        }
    }

    @Override
    public final View getContainer() {
        return rootLayout;
    }

    @Override
    public final void setTabName(final String text, final int index) {
        //Find the tab from the vector and set title on that
        TabItem tab = (TabItem) tabs.elementAt(index);
        // Changes only the title the adapter returns for the page; icons are unaffected.
        tab.name = text;
    }

    @Override
    public final long getDefaultWidth() {
        // The default size comes from the TabWidth and TabHeight configuration keys.
        return app.animation.ConfigReader.getLong("TabWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return app.animation.ConfigReader.getLong("TabHeight");
    }

    @Override
    public final int[] getSelectedIndices() {
        // Always a single-element array holding the last index that selectTab recorded.
        return new int[] {selectedIndex};
    }

    @Override
    public final void applyLayoutParams() {
        rootLayout.setLayoutParams(rootParams);
    }

    @Override
    public final void refreshIcons() {
        //setup the icons back again
        final int tabCount = tabs.size();
        // Gives the selected tab the active icon and every other tab the inactive one.
        if (tabsEnabled && tabCount > 0) {
            for (int i = 0; i < tabCount; ++i) {
                if (i == selectedIndex) {
                    setTabIcon(activeIcon, i);
                } else {
                    setTabIcon(inactiveIcon, i);
                }
            }
        }
    }

    @Override
    public final void markRecreatePending() {
        // Read by the adapter when it next builds a page.
        recreatePending = true;
    }

    @Override
    public final void onPageScrollStateChanged(final int arg0) {}

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

    @Override
    public final void onPageSelected(final int pageIndex) {
        //invoke listeners
        if (pageListener != null)
            pageListener.initialize(pageIndex);

        if (tabListener != null)
            tabListener.onTabSelected(pageIndex);

        // Runs before the state sink is told, so that when a strip exists getSelectedIndices
        // already reports the new page.
        selectTab(pageIndex);

        if (stateListener != null) {
            //state listener
            stateListener.updateState(TabState.SELECTED_TAB, getSelectedIndices());
        }
    }

    @Override
    public final void removeTabAt(final int tabIndex) {
        // Detached before the vector shrinks so the pager never asks for a position that is gone;
        // reattaching rebuilds all pages.
        pager.setAdapter(null); //reset adapter
        tabs.remove(tabIndex);
        // Dims the icon at the old selection; selectedIndex itself is left unchanged.
        setTabIcon(inactiveIcon, selectedIndex);
        if (tabStrip != null)
            tabStrip.removeViewAt(tabIndex);
        //update the adapter
        pager.setAdapter(adapter);
    }

    @Override
    public final void setFocus() {
        // A view must be focusable in touch mode to take focus while in touch mode, so the flag is
        // set only around the request.
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.requestFocus();
        rootLayout.setFocusableInTouchMode(false);
    }

    @Override
    public final void setHeight(final int height) {
        // From now on pages are wrapped in scroll containers instead of being stretched to the
        // pager's height.
        heightFixed = true;
        rootParams.height = height;
        rootLayout.setLayoutParams(rootParams);

        //request a layout once the new params are applied
        rootLayout.post(new PagerLayoutRequester(this));
    }

    @Override
    public final void setWeight(final float weight) {
    }
}
