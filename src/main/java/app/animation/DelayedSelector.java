/*
 * Runnable that scrolls a PullRefreshListView to a row, offset by the height of the header view
 * its headerProvider gives, measured at the list's width.
 */
package app.animation;

import android.view.View;

final class DelayedSelector implements Runnable {
    private int position;
    private PullRefreshListView list;
    DelayedSelector(PullRefreshListView l, int pos) {
        list = l;
        position = pos;
    }
    
    @Override
    public final void run() {
        int firstPos = position;
        // The header lookup index is capped at count minus child count: 50 items, 10 children and
        // position 45 look up 40.
        if(position > list.getCount()-list.getChildCount())
            firstPos = list.getCount()-list.getChildCount();
        View child = list.headerProvider != null? list.headerProvider.getHeaderView(firstPos): null;
        if(child != null && list.getMeasuredWidth() > 0) {
            child.measure(
                    View.MeasureSpec.makeMeasureSpec(list.getMeasuredWidth(), 
                            View.MeasureSpec.EXACTLY), 
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.setSelectionFromTop(position, child.getMeasuredHeight());
        }
    }
}
