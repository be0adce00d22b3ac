package app.animation;

import android.animation.ValueAnimator;

/**
 * Refreshes the owner's widget parameters on every animation frame.
 */
final class WidgetAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
	private WidgetAnimator2 owner;
	
	WidgetAnimationListener(WidgetAnimator2 widgetAnimator)
	{
		owner = widgetAnimator;
	}
	
	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) 
	{
		// Runs once per frame, so this call must stay cheap.
		owner.widget.setWidgetParams();
	}
}
