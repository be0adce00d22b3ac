/*
 * Declares a single no-argument callback for layout change notifications.
 */
package app.animation;

public interface LayoutListener {
    void onLayoutChanged();
}
