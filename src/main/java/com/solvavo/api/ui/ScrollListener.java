/*
 * Page-scroll listener installed by ImageListView. Both callbacks store the index as the list's
 * position, and a click also calls the list's click listener with the list view itself.
 */
package com.solvavo.api.ui;

final class ScrollListener implements PageScrollListener {
    private ImageListView listView;

    private ScrollListener(ImageListView imageListView) {
        this.listView = imageListView;
    }

    /**
     * The byte argument is ignored; this overload just forwards to the private constructor.
     */
    ScrollListener(ImageListView imageListView, byte b) {
        this(imageListView);
    }

    @Override
    public final void onPositionChanged(int index) {
        this.listView.position = index;
    }

    @Override
    public final void onPositionClicked(int index) {
        this.listView.position = index;
        if (this.listView.clickListener != null) {
            this.listView.clickListener.onClick(this.listView);
        }
    }
}
