/*
 * Reserves a gap after each row and paints the divider drawable into that gap: below the row in
 * vertical mode, or to its right otherwise. getItemOffsets sizes the gap from dividerHeight, and
 * onDraw places the drawable just past each child's bottom or right margin.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.WidgetStyle;

/**
 * <p>Draws a colored divider after each row of the list.</p>
 */
@SuppressWarnings("unused")
public final class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in pixels, one dp by default. In vertical mode the same value sets both the
     * reserved offset and the painted strip's height.
     */
    private int     dividerHeight;
    private Drawable dividerDrawable;
    /**
     * Compared with LinearLayoutManager.VERTICAL; any other value takes the horizontal branches.
     */
    private int     mOrientation    = LinearLayoutManager.VERTICAL;

    public DividerDecoration(int orientation) {

        mOrientation = orientation;
        dividerDrawable = new ColorDrawable(Color.GRAY);
        dividerHeight = WidgetStyle.dpToPx(1);
    }

    /**
     * Sets the divider color
     * @param color the divider color from `Color` API
     */
    public final void setDividerColor(int color) {
        // A new ColorDrawable replaces the old one. Its bounds are set again on every draw, so
        // nothing else needs carrying over.
        dividerDrawable = new ColorDrawable(color);
    }

    /**
     * Returns the divider height in pixels
     * @return divider row height
     */
    public final int getDividerHeight() {
        return dividerHeight;
    }

    /**
     * Sets the default divider height or the row spacing
     */
    public final void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom edge, or the right edge, gets space; the other sides stay zero.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }

    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {

        if (mOrientation == LinearLayoutManager.VERTICAL) {

            int childCount = parent.getChildCount();

            if ( childCount != 0 ) {

                // The strip spans the list's inner width, between its left and right padding.
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                for (int i = 0; i < childCount; i++) {

                    View child = parent.getChildAt(i);

                    // Rows with zero height get no divider.
                    if ( child.getHeight() != 0 ) {

                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                        // For a child whose bottom is at 200 with an 8 pixel bottom margin and a
                        // dividerHeight of 3, the strip covers 208 to 211.
                        int top = child.getBottom() + params.bottomMargin;
                        int bottom = top + dividerHeight;

                        dividerDrawable.setBounds(left, top, right, bottom);
                        dividerDrawable.draw(c);
                    }
                }
            }
        } else {

            // In horizontal mode each divider spans the inner height and starts after the child's
            // right margin; zero-size children are not skipped here.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {

                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int left = child.getRight() + params.rightMargin;

                int right = left + dividerDrawable.getIntrinsicHeight();
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
        }
    }
}
