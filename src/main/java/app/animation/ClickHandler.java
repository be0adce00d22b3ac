package app.animation;

/**
 * Called by a flex container once it has placed all its children.
 */
public interface ClickHandler {
    void onLayoutComplete();
}
