/*
 * Keeps the owning RecyclerListView in step with its pager. On selection it swaps the active
 * indicator dot, may drop the highlighted view and records currentPage. On idle it reports the
 * settled page unless the change came from code.
 */
package app.animation;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    private RecyclerListView owner;
    PageChangeListener(RecyclerListView segmentList) {
        owner = segmentList;
    }
    
    @Override
    public final void onPageScrollStateChanged(int state) {
        switch(state){
        case ViewPager.SCROLL_STATE_IDLE:
            // An idle after a code-driven change consumes the flag instead of notifying.
            if(owner.programmaticChange)
                owner.programmaticChange = false;
            else
                if(owner.pageListener != null)
                    owner.pageListener.onPageSettled(owner.currentPage);
            break;
        case ViewPager.SCROLL_STATE_DRAGGING:
        case ViewPager.SCROLL_STATE_SETTLING:
        }
    }
    
    @Override
    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }
    
    @Override
    public final void onPageSelected(int position) {
        if(owner.indicatorBar != null){
            // Bounds checks are needed because there can be fewer dots than pages.
            if(owner.currentPage < owner.indicatorCount)
                ((ImageView)owner.indicatorBar.getChildAt(owner.currentPage)).setImageDrawable(owner.inactiveIndicator);
            if(position < owner.indicatorCount)
                ((ImageView)owner.indicatorBar.getChildAt(position)).setImageDrawable(owner.activeIndicator);

        }
        if(owner.selectable){
            int childCount = owner.pager.getChildCount();
            // Integer half of the live child count: with 3 children, selectedIndex 0 and position
            // 2, the distance is 2, which exceeds 1, so the highlight is dropped.
            if(Math.abs(owner.adapter.selectedIndex - position) > childCount/2)
                owner.selectedView = null;
        }
        owner.currentPage = position;
        
    }
}
