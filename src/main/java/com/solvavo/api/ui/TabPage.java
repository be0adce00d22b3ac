/*
 * Wraps one tab's content view and how it appears. setView builds a layout animation that fades
 * children in while sliding them down from one parent height above, played each time the page is
 * shown, and a slide-out set whose listener hides the view. setVisibility notifies the
 * PageListener once, on its first call whether showing or hiding, then applies the animation and
 * visibility. setView must come before setVisibility, which uses the view.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import app.animation.FlexContainer;

public final class TabPage
{
	/**
	 * Package-private so HideOnAnimationEndListener can hide it.
	 */
	ViewGroup view;
	private LayoutAnimationController layoutAnimation;
	private PageListener visibilityListener;
	private ToggleItem tab;
	/**
	 * Ensures onFirstVisibilityChange fires only once per page.
	 */
	private boolean visibilityNotified = false;
	
	public TabPage(TabContainer tabs, ToggleItem tab) {
		this.tab = tab;
	}
	
	public final void setView(ViewGroup v) {
		view = v;
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		set.addAnimation(animation);
		Animation slideIn = new TranslateAnimation(
				  TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				  TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				  TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				  TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
				);
		slideIn.setDuration(500);
		set.addAnimation(slideIn);

		// A delay of 0.5 starts each child half a duration after the previous one, so with 500 ms
		// animations children begin 250 ms apart.
		layoutAnimation = new LayoutAnimationController(set, 0.5f);

		AnimationSet setOut = new AnimationSet(true);
		setOut.addAnimation(animation);
		Animation slideOut = new TranslateAnimation(
				  TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				  TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				  TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				  TranslateAnimation.RELATIVE_TO_PARENT, -1.0f
				);
		slideOut.setAnimationListener(new HideOnAnimationEndListener(this));
		slideOut.setDuration(500);
		setOut.addAnimation(slideOut);

		new LayoutAnimationController(setOut, 0.5f);
	}
	
	
	public final void setVisibilityListener(PageListener listener) {
		visibilityListener = listener;
	}
	
	/**
	 * Calls the content's own cleanup when it is one of the two known container types, then drops
	 * the view reference.
	 */
	public final void cleanup() {
		if (view instanceof FlexContainer) {
			((FlexContainer) view).cleanup();
		} else if (view instanceof ContainerLayout) {
			((ContainerLayout) view).cleanup();
		}
		view = null;
	}

	public final View getView() {
		return view;
	}
	
	public final void setVisibility(boolean visible) {
		if (!visibilityNotified) {
			if (visibilityListener != null) {
				visibilityListener.onFirstVisibilityChange(tab);
			}
			visibilityNotified = true;
		}
		if (visible) {
			// Set before VISIBLE so the children animate on the layout pass that shows them.
			view.setLayoutAnimation(layoutAnimation);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
