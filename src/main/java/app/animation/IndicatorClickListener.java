/*
 * Handles taps on page indicator dots by animating the owner's pager to the page index stored in
 * the tapped view's Integer tag.
 */
package app.animation;

import android.view.View;

final class IndicatorClickListener implements View.OnClickListener {
    private RecyclerListView owner;
    IndicatorClickListener(RecyclerListView segmentList) {
        owner = segmentList;
    }
    
    @Override
    public final void onClick(View v) {
        int selectedIndex = (Integer) v.getTag();
        owner.pager.setCurrentItem(selectedIndex,true);
    }
}
