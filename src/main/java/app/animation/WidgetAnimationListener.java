/*
 * On each ValueAnimator frame, calls setWidgetParams on the widget held by the owning
 * FlexPropertyAnimator.
 */
package app.animation;

import android.animation.ValueAnimator;

final class WidgetAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
	private FlexPropertyAnimator owner;
	
	WidgetAnimationListener(FlexPropertyAnimator widgetAnimator)
	{
		owner = widgetAnimator;
	}
	
	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) 
	{
		owner.widget.setWidgetParams();
	}
}
