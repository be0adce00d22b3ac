/*
 * Holds one strip entry's URL, caption and lazily built views. The adapter calls getView for each
 * position, and the owner's removal methods call cleanup. The owner's skin, size, scale and
 * background fields are read only when a view is built, so later changes reach only views built
 * afterwards.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class StripItem{
	
	private ImageStrip owner;
	
	KonyImageView imageView;
	
	private LinearLayout container;
	
	String url;
	boolean rendered;
	
	private String caption;

	StripItem(final ImageStrip owner_, final String url_, final String caption_) {
		super();
		this.owner = owner_;
		this.imageView = null;
		this.container = null;
		this.rendered = false;
		this.url = url_;
		// A null or empty caption becomes null; any other caption is trimmed.
		this.caption = ((caption_ == null || caption_.length() <= 0) ? null : caption_.trim());
	}

	public final void cleanup() {
		container.setBackgroundDrawable(null);
	}

	/**
	 * A view that clearStripFocus marked as rendered is discarded and rebuilt here, after which
	 * rendered is reset to false.
	 */
	public final View getView() {
		if (imageView != null && rendered) {
			imageView.cleanup();
			imageView = null;
		}
		if (imageView == null) {
			imageView = new KonyImageView(owner.getContext());
			imageView.setImageUrl(url);
			if (owner.imageTagSecondary != null) {
				imageView.setPlaceholderImage(owner.imageTagSecondary);
			}
			if (owner.imageTag != null) {
				imageView.setErrorImage(owner.imageTag);
			}
			imageView.attachToContainer();
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container = new LinearLayout(owner.getContext());
			if (false) {
				imageView.setMargins(new int[] {
										10, 10, 10, 10
				});
			}
			// A zero size on the owner is replaced there with WRAP_CONTENT, so the change also
			// applies to every later item.
			if (owner.itemHeight == 0) {
				owner.itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if (owner.itemWidth == 0) {
				owner.itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			container.setLayoutParams(new Gallery.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));

			imageView.setLayoutParams(new LinearLayout.LayoutParams(
											owner.itemWidth, owner.itemHeight));
			owner.padding = 0;
			imageView.setPadding(owner.padding, owner.padding, owner.padding,
									owner.padding);

			imageView.setMargins(new int[] {
											(0 / 2), (0), (0 / 2), (0)
			});

			final BitmapDrawable bmp = (BitmapDrawable)imageView
											.getDrawable();

			bmp.setAntiAlias(true);
			container.setGravity(Gravity.CENTER);

			if (owner.drawableLoader != null) {
				container.setBackgroundDrawable(owner.drawableLoader
												.createBackgroundDrawable());
			}
			if (owner.mScaleMode == ImageStrip.SCALE_STRETCH) {
				imageView.setScaleMatrix();
			}
			else if (owner.mScaleMode == ImageStrip.SCALE_CROP) {
				imageView.setScaleFitXY();
			}
			this.rendered = false;
			container.addView(imageView.getContainer());
		}
		// The caption is reapplied on every call, including when the view already exists.
		imageView.setAccessibilityDescription(caption);
		return container;
	}

}
