/*
 * Callback contract for item events, by section and row or by flat position, plus scrolling and
 * resets.
 */
package app.animation;

import android.view.View;

public interface ViewEventListener {
    void onItemEvent(View view, int section, int row, RowStateHolder rowStateHolder);

    void onItemSimpleEvent(View view, int position, RowStateHolder rowStateHolder);

    void onScrolled(int dx, int dy);

    void onReset();
}
