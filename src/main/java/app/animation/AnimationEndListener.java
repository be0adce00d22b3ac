package app.animation;

/**
 * Told when an animation of a widget has ended, before the widget is restored.
 */
public interface AnimationEndListener {
    /**
     * Runs before the widget is restored, so the widget still shows its animated state.
     */
    void onAnimationEnd();
}
