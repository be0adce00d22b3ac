package com.solvavo.api.ui;

/**
 * A view that wants its flex container's content width before it is measured.
 */
public interface ContentWidthView {
    /**
     * True once the view has its width and needs no more.
     */
    boolean hasContentWidth();

    /**
     * The flex container calls this with its content width before the view is measured.
     */
    void setContentWidth(int width);
}
