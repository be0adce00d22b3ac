package app.animation;

/**
 * One scheduled animation of a SegmentAnimator keyframe run.
 */
final class AnimationEntry {
	/**
	 * The widget context this scheduled animation runs on.
	 */
	WidgetContext animation;
}
