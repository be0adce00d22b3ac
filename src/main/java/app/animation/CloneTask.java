/*
 * Runnable that, when run, stamps the original widget with a current-time cloneId and then clones
 * it under the given parent as a top-level widget.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;

final class CloneTask implements Runnable {
    private LuaWidget original;
    private LuaWidget widget;

    CloneTask(LuaWidget obj, LuaWidget parent) {
        this.original = obj;
        widget = parent;
    }

    @Override
    public final void run() {
        this.original.setTable("cloneId", System.currentTimeMillis());
        LuaValues.cloneWidget(this.original, this.widget, false);
    }
}
