/*
 * Sets a TabPage's view to GONE when the listened animation ends, so the view stops taking layout
 * space after sliding out; start and repeat events are ignored.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimationEndListener implements Animation.AnimationListener
{
	private TabPage tabPage;
	
	HideOnAnimationEndListener(TabPage tabPage) {
		this.tabPage = tabPage;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		tabPage.view.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
