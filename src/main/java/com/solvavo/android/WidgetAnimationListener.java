/*
 * Listens to form animations for the activity. For a SplitSnapshotAnimation it shows the split at
 * the start, using the main drawer and the form's progress, and on frame dispatch, using the
 * secondary drawer and the activity's progress. In both cases the content view comes from the
 * current form's current widget. When any animation ends it posts an AnimationEndRunnable to the
 * view flipper, which uses animationMode to finish either the animation or the transition.
 */
package com.solvavo.android;

import android.view.View;
import android.view.animation.Animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.AnimatableWidget;
import com.solvavo.api.ui.DrawerHost;
import com.solvavo.api.ui.Form;

import app.animation.SplitSnapshotAnimation;

/**
 * Animation listener that drives split snapshot animations and finishes form transitions.
 *
 */
final class WidgetAnimationListener implements Animation.AnimationListener
{
	/**
	 * The animation state of a Form or CUI.
	 */
	public int animationState;

	/**
	 * 0 finishes a transition and removes the form, and 1 completes the animation.
	 * AnimationEndRunnable reads it later, so a change made before that runnable runs takes
	 * effect.
	 */
	int animationMode;

	/**
	 * When set, the split is not shown in dispatchAnimationFrame.
	 */
	public boolean cancelled;

	final KonyMain activity;

	WidgetAnimationListener(final KonyMain activity)
	{
		this.activity = activity;
	}
	
	public final void dispatchAnimationFrame(Animation animation)
	{
		if (animation instanceof SplitSnapshotAnimation)
    	{
    		Form currentForm = Form.findForm(activity.currentFormId);
    		
    		if (!cancelled)
    		{
    			// The split is shown on a frame only in state 14 and only when a current form is
    			// found; other states and non-split animations are ignored.
    			if (animationState == 14 && currentForm != null)
    			{
    				DrawerHost drawer = activity.secondaryDrawer;
    				float animationProgress = activity.animationProgress;
    				LuaWidget currentWidget = currentForm.getCurrentWidget();
    				// Stays null when the form has no current widget, so showSplit then gets a
    				// null view.
    				View contentView = null;
    				if (currentWidget != null)
                	{
                  	  if(currentWidget instanceof AnimatableWidget)
                  	  {
                      	  contentView = ((AnimatableWidget)currentWidget).getAnimatedView();
                      	  
                  	  }
                  	  else
                      {
                   	    contentView = currentWidget.getWidget();
                      }
                	}
    				
    				// Frame dispatch ends the widget's own animation, while onAnimationStart
    				// starts it.
    				if(currentWidget instanceof AnimatableWidget)
                    {
                    	((AnimatableWidget)currentWidget).endAnimation();
                    }
                    ((SplitSnapshotAnimation)animation).showSplit(drawer, contentView, animationProgress);
    			}
    		}
    	}
	}

	public final void setAnimationMode(final int mode)
	{
		animationMode = mode;
	}

	@Override
	public final void onAnimationEnd(final Animation animation)
	{
		// Posting defers the end work until after this callback returns and runs it on the
		// flipper's thread.
		activity.viewFlipper.post(new AnimationEndRunnable(this, animation));
	}
	
	@Override
	public final void onAnimationRepeat(final Animation animation)
	{

	}

	@Override
	public final void onAnimationStart(final Animation animation)
	{
		if (animation instanceof SplitSnapshotAnimation)
    	{
    		
    		// The start uses the main drawer, while frame dispatch uses
    		// the secondary drawer.
    		Form currentForm = Form.findForm(KonyMain.currentFormId);
    		if (currentForm != null)
    		{
    			DrawerHost drawer = activity.mainDrawer;
    			LuaWidget currentWidget = Form.findForm(KonyMain.currentFormId).getCurrentWidget();
    			View contentView = null;
    			if (currentWidget != null)
              	{
                	if(currentWidget instanceof AnimatableWidget)
                	{
                		contentView = ((AnimatableWidget)currentWidget).getAnimatedView();
                	}
                	else contentView = currentWidget.getWidget();
    			} 
    			float animationProgress = currentForm.getAnimationProgress();
    			if(currentWidget instanceof AnimatableWidget)
                {
                    ((AnimatableWidget)currentWidget).startAnimation();
                }
    			((SplitSnapshotAnimation)animation).showSplit(drawer, contentView, animationProgress);
    		}
    	}
	}

}
