package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.animation.FlexContainer;

/**************************************************
 * Page layout of a tab. When the tab pager sits in a flex container,
 * the measured height of this layout is passed on to the flex
 * container children and they are measured again.
 *************************************************/
final class PageMeasureLayout extends LinearLayout {

    private TabPagerAdapter pagerAdapter = null;
    
    PageMeasureLayout(final TabPagerAdapter pagerAdapter, final Context context) {
        super(context);
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    final protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only inside a FlexContainer do child flex containers get the new height and a second
        // measure pass.
        if(pagerAdapter.owner.rootLayout.getParent() instanceof FlexContainer){
            int childCount = getChildCount();
            for (int i=0; i<childCount; ++i) {
                View child = getChildAt(i);
                if(child instanceof FlexContainer){
                    FlexContainer fcontainer = (FlexContainer)child;
                    fcontainer.setExplicitHeight(getMeasuredHeight());
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                } 
            }
        }
    }
    
}
