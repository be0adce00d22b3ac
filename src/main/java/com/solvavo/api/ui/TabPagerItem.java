/*
 * One page of TabPager: the caller's content view, its WidgetSlot and a lazily built container.
 * createView builds the container once with padding and background taken from the pager's styles,
 * and later calls return it unchanged, so the index argument is unused. getBackground builds the
 * current-style background once and caches it, and cleanup recycles that cache and empties the
 * container.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

final class TabPagerItem {
	WidgetSlot info;
	private TabPager pager;
	private View content;
	LinearLayout container;
	private int width;
	private int height;
	private Drawable cachedBackground;

	TabPagerItem(TabPager tabPager, View view) {
		pager = tabPager;
		content = null;
		container = null;
		width = 0;
		height = 0;
		content = view;
	}
	
	public final View createView(int index) {
		if (container == null) {
			container = new LinearLayout(pager.getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(new Gallery.LayoutParams(pager.itemWidth, Gallery.LayoutParams.WRAP_CONTENT));
			content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			container.setOnFocusChangeListener(pager.galleryFocusListener);
			container.setFocusable(true);
			int i = pager.defaultInset;
			// Uses the larger inset, e.g. default 2 and current 4 with padding[0] 5 gives left
			// padding 9.
			if (i <= pager.currentInset) {
				i = pager.currentInset;
			}
			container.setPadding(i + pager.padding[0], i + pager.padding[1], i + pager.padding[2], i + pager.padding[3]);
			container.setGravity(Gravity.CENTER);
			Drawable drawable;
			// A slot style takes priority; otherwise the cached current-style background is used
			// only if the pager has a current style drawable.
			if (info == null || info.layoutInfo == null) {
				if (pager.currentDrawable != null) {
					container.setBackgroundDrawable(getBackground());
				}
			} else {
				drawable = TabPager.createLayeredDrawable(pager, info.layoutInfo);
				container.setBackgroundDrawable(drawable);
			}
			container.addView(content);
		}
		return container;
	}
	
	public final void cleanup() {
		if (cachedBackground != null) {
			cachedBackground.setCallback(null);
		}
		WidgetStyle.recycleDrawable(cachedBackground);
		if (container != null) {
			container.removeAllViews();
		}
	}
	
	public final Drawable getBackground() {
		Drawable drawable;
		// Built on first use; a later removeWidget does not replace the cached drawable.
		if (cachedBackground == null && pager.currentStyle != null) {
			cachedBackground = TabPager.createLayeredDrawable(pager, pager.currentStyle);
			drawable = cachedBackground;
		} else {
			drawable = cachedBackground;
		}
		return drawable;
	}
}
