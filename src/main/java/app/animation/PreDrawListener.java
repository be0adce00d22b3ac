/*
 * One-shot pre-draw hook that, for a wrap-content list with an adapter, sets the list height to
 * the sum of its row heights plus dividers, then posts a layout request.
 */
package app.animation;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PullRefreshListView list;
    PreDrawListener(PullRefreshListView l) {
        list = l;
    }

    @Override
    public final boolean onPreDraw() {
        Adapter adapter = list.getAdapter();
        if ((adapter != null) && list.wrapContent) {
            int tmpHeight = 0;
            int adapterCount = adapter.getCount();
            for(int i = 0; i < adapterCount; i++) {
                tmpHeight += list.getViewAt(i).getMeasuredHeight();
            }
            // Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 124, and no
            // rows give 0.
            tmpHeight+= list.getDividerHeight()*Math.max(adapterCount-1, 0);
            ViewGroup.LayoutParams params = list.getLayoutParams();
            params.height = tmpHeight;
            list.setLayoutParams(params);
            list.post(new LayoutRequestTask(this));
        }
        // Removes itself after one call and returns false, so this draw is skipped and the posted
        // layout request follows.
        list.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }
}
