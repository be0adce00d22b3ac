/*
 * Mirrors slider movement into the gallery's position. Both value callbacks report it as
 * SELECTED_INDEX state when a size helper exists, while in-progress changes also fire the
 * gallery's click listener.
 */
package com.solvavo.api.ui;

final class ValueChangeListener implements SliderListener {
    private ImageGalleryView grid;

    private ValueChangeListener(ImageGalleryView gallery) {
        this.grid = gallery;
    }

    /**
     * Delegates to the private constructor; the byte argument is not used.
     */
    ValueChangeListener(ImageGalleryView gallery, byte marker) {
        this(gallery);
    }

    @Override
    public final void onTrackingStopped() {
    }

    @Override
    public final void onValueChanged(int position) {
        this.grid.position = position;
        if(this.grid.sizeHelper != null) {
            // The position is passed boxed as a Double, for example 3 becomes 3.0.
            this.grid.sizeHelper.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(Integer.valueOf(this.grid.position).intValue()));
        }

    }

    @Override
    public final void onValueChanging(int position) {
        this.grid.position = position;
        // The click listener gets the gallery itself as the clicked view.
        if(this.grid.clickListener != null) {
            this.grid.clickListener.onClick(this.grid);
        }

        if(this.grid.sizeHelper != null) {
            this.grid.sizeHelper.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(Integer.valueOf(this.grid.position).intValue()));
        }

    }
}
