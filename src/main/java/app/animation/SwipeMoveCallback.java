/*
 * Lets rows be dragged up or down, never swiped, and reports each phase to a TouchStateListener.
 * getMovementFlags records the touched row's adapter position and sends phase 0 with no target.
 * onMove then sends phase 1 with that stored position and the target's position.
 */
package app.animation;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class SwipeMoveCallback extends ItemTouchHelper.Callback {

    private TouchStateListener actions = null;
    /**
     * Set in getMovementFlags and read in onMove as the move's source position.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public SwipeMoveCallback(TouchStateListener actions) {
        super();
        this.actions = actions;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        int dragFlags = 0;
        int swipeFlags = 0;

        if ( actions != null ) {

            selectedPosition = viewHolder.getAdapterPosition();
            // Rows the listener refuses get no drag flags, so ItemTouchHelper will not pick them
            // up.
            if ( actions.canSwipe(selectedPosition) ) {

                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

                actions.onSwipeMove(0, selectedPosition, RecyclerView.NO_POSITION);
                actions.onSwipeEnd(0, selectedPosition, RecyclerView.NO_POSITION);
            }
        }

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        if ( actions != null ) {
            actions.onSwipeMove(1, selectedPosition, target.getAdapterPosition());
            actions.onSwipeEnd(1, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        // Always true, so ItemTouchHelper treats each move as done.
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // leave empty
    }
}
