package app.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * An animation that can be grouped by its delay and played forwards or in reverse.
 */
public interface WidgetContext {
	Animation getAnimation();

	long getDelay();

	Interpolator getSourceInterpolator();

	Interpolator getEffectiveInterpolator();

	/**
	 * WeightAnimation ignores offset and always resets the start offset to zero.
	 */
	void resetStartOffset(long offset);
}
