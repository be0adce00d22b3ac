package app.animation;

/**
 * Scroll listener a host sets on its container view.
 */
public interface ScrollListener {
}
