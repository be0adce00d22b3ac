/*
 * Base for the pager adapters of RecyclerListView. It copies the owner's left and right image
 * names at construction and routes item taps to the owner's selection state and row listener.
 */
package app.animation;

import android.support.v4.view.PagerAdapter;
import android.view.View;

abstract class PagerAdapterBase extends PagerAdapter {
    protected String leftImage, rightImage;
    /**
     * -1 means no selected index.
     */
    protected int selectedIndex = -1;
    protected boolean selectable;
    final RecyclerListView owner;

    public PagerAdapterBase(final RecyclerListView mainView) {
        owner = mainView;
        rightImage = owner.rightImage;
        leftImage = owner.leftImage;

    }
    /**
     * The highlight moves only when selectable; itemListener is told either way, with section,
     * position and temp passed unchanged.
     */
    protected final void notifyItemSelected(View view, int section, int pos, boolean temp) {
        view.getTag();
        if(selectable){
            if(owner.selectedView != null)
                owner.selectedView.setSelected(false);
            view.setSelected(true);
            owner.selectedView = view;
        }
        if(owner.itemListener != null)
            owner.itemListener.onItemClick(section,pos,temp);
    }
    public final void setLeftImage(String image) {
        leftImage = image;
    }

    public final void setRightImage(String image) {
        rightImage = image;
    }
}
