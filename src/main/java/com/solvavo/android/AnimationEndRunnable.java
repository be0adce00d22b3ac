/*
 * Finishes an ended animation. It releases a split snapshot, then acts only if a form is current:
 * mode 1 completes the animation, while mode 0 completes the transition and removes the current
 * form and its view from the flipper. Last, it signals KonyMain's completion holder once neither
 * loading form is set.
 */
package com.solvavo.android;

import android.view.animation.Animation;

import com.solvavo.api.ui.Form;

import app.animation.SplitSnapshotAnimation;

/**
 * Finishes the work of an ended animation on the view flipper's thread.
 */
final class AnimationEndRunnable implements Runnable
{
	private WidgetAnimationListener owner;
	private Animation animation;
	
	AnimationEndRunnable(final WidgetAnimationListener owner, final Animation animation)
	{
		this.owner = owner;
		this.animation = animation;
	}
	
	@Override
	public final void run()
	{
		if (animation instanceof SplitSnapshotAnimation)
    	{
    		((SplitSnapshotAnimation)animation).release();
    	}
		if (owner.activity.currentFormId != null)
        {
			Form currentForm = Form.findForm(owner.activity.currentFormId);
			// animationMode is read when this runs, not when the animation ended; any other mode
			// skips both branches.
			if (owner.animationMode == 1)
            {
            	owner.activity.completeAnimation(null);
            }
			else if (owner.animationMode == 0)
			{
            	owner.activity.viewFlipper.setOutAnimation(null);
            	owner.activity.viewFlipper.setInAnimation(null);
            	owner.activity.completeTransition(null);                 		   
    
                if (currentForm.getContentView() != null)
                {
                	owner.activity.viewFlipper.removeView(currentForm.getContentView());
                }
                Form.removeForm(owner.activity.currentFormId);
			}
        }
		// This check runs even when no form is current.
		if (owner.activity.loadingForm == null && owner.activity.secondaryLoadingForm == null)
		{
			KonyMain.completionHolder.complete();
		}
	}
}
