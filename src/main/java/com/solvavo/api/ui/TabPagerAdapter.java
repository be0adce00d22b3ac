/*
 * Supplies the tab pager's pages from the owner's tab list, wrapping each tab's content view in a
 * measuring layout. Unless the page may fill the pager directly, that layout is also wrapped in a
 * vertical scroll container taken from the owner's recycle queue. Pages the pager removes are
 * cleaned up, and their scroll containers are emptied and queued for reuse.
 */
package com.solvavo.api.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

final class TabPagerAdapter extends PagerAdapter {

    final TabPagerView owner;

    TabPagerAdapter(final TabPagerView owner) {
        this.owner = owner;
    }

    @Override
    final public void destroyItem(final View arg0, final int arg1, final Object arg2) {
        // Only scroll containers are recycled; a directly added page is just removed, and the tab
        // content is cleaned up in both cases.
        if (arg2 instanceof ScrollHostView) {
            ScrollHostView container = (ScrollHostView) arg2;
            container.removeAllViews();
            owner.recycledPages.add(container);
        }
        ((ViewPager) arg0).removeView((View) arg2);
        ((TabItem) owner.tabs.get(arg1)).content.cleanup();
    }

    @Override
    final public int getCount() {
        return owner.tabs.size();
    }

    @Override
    final public CharSequence getPageTitle(final int position) {
        //return the tab name
        return ((TabItem) owner.tabs.get(position)).name;
    }

    @Override
    final public Object instantiateItem(final View arg0, final int arg1) {
        TabItem tab = (TabItem) owner.tabs.get(arg1);
        // The pager's measured height becomes the minimum height of a page that fills the pager.
        int height = arg0.getMeasuredHeight();
        PageMeasureLayout dummy = new PageMeasureLayout(this, KonyMain.getActivityContext());
        dummy.addView(tab.content.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Object toReturn = null;
        // A page fills the pager only when no recreation is pending, no fixed height was set and
        // the content asks to fill. For example, after setHeight every later page is wrapped in a
        // scroll container.
        if (!owner.recreatePending && !owner.heightFixed && tab.content.fillsPage()) {
            dummy.setMinimumHeight(height);
            ((ViewPager) arg0).addView(dummy);
            toReturn = dummy;
        }
        //otherwise wrap the page in a (recycled) scroll container
        else {
            ScrollHostView page = (ScrollHostView) owner.recycledPages.poll();
            if (page == null) {
                page = new ScrollHostView(KonyMain.getActContext());
                page.setScrollContainer(true);
                page.setScrollDirection(ScrollContainer.SCROLL_VERTICAL);
                page.setLayoutParams(new ViewPager.LayoutParams());
            }
            page.addView(dummy, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ((ViewPager) arg0).addView(page);
            toReturn = page;
        }
        return toReturn;
    }

    @Override
    final public boolean isViewFromObject(final View arg0, final Object arg1) {
        return arg0 == arg1;
    }
}
