/*
 * Seek bar placed inside a vertical container with a label row below it, building its thumb, track
 * and labels from styles and images. Most setters only record values; initLayout adds the bar and
 * labels to the container once, which also restores progress, and rebuildDrawables, run from
 * initLayout and refresh, turns recorded styles into drawables. The bar itself runs from 0 to max,
 * with values kept relative to min, and getCurrentValue snaps to step and adds min back.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.animation.LayeredDrawable;
import app.animation.PaddedDrawable;
import app.animation.ProgressDrawable;
import app.animation.TouchListener;

import com.solvavo.android.KonyMain;

public final class SliderWidget extends SeekBar {
	/**
	 * Parent view returned by getContainer; it is this, not the bar, that goes into a layout.
	 */
	private SliderContainer container;
	private StateListDrawable thumbDrawable;
	/**
	 * Layered track kept on API 23 and up so later rebuilds swap its layers instead of creating a
	 * new one.
	 */
	private LayerDrawable trackLayer;

	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams trackParams;
	private RelativeLayout.LayoutParams labelParams;

	/**
	 * Track styles; changing either sets needsRebuild so the next rebuild remakes the progress
	 * drawable.
	 */
	private WidgetStyle minTrackStyle;
	private WidgetStyle maxTrackStyle;

	private Drawable thumbNormalDrawable;
	private Drawable thumbFocusedDrawable;
	private Drawable progressDrawable;

	private RelativeLayout labelLayout;
	private TextView leftLabel;
	private TextView rightLabel;

	private WidgetStyle leftLabelStyle;
	private WidgetStyle rightLabelStyle;

	private Drawable leftLabelBackground;
	private Drawable rightLabelBackground;

	/**
	 * min offsets reported values, max is the bar's length, and progress is the requested value
	 * that restoreProgress maps onto the bar.
	 */
	private int min;
	private int max;
	private int step;
	private int progress;
	private int thickness;
	/**
	 * Package-visible so the container can forward intercepted touches; cleared by cleanup.
	 */
	TouchListener touchListener;

	private boolean needsRebuild;
	private boolean initialized;

	/**
	 * When negative, rebuildDrawables pads the bar from the thumb size and thumbPadding instead.
	 */
	private int thumbOffsetValue;
	private Rect thumbPadding;

	private int labelInset;
	private Rect labelPadding;

	/**
	 * Tells restoreProgress whether progress was set; without it the bar starts at the middle.
	 */
	private boolean progressSet;

	/**
	 * Default track layers captured on API 23 and up, used when only one track style is given.
	 */
	private Drawable defaultProgressDrawable;
	private Drawable defaultBackgroundDrawable;

	/**
	 * Builds the container and a label row with left- and right-aligned labels; nothing is
	 * attached until initLayout.
	 */
	public SliderWidget(KonyMain context) {
		super(context);

		needsRebuild = false;
		minTrackStyle = null;
		maxTrackStyle = null;
		progressDrawable = null;
		thumbNormalDrawable = null;
		thumbFocusedDrawable = null;

		container = null;
		labelLayout = null;
		rightLabel = null;
		leftLabel = null;
		leftLabelStyle = null;
		rightLabelStyle = null;
		leftLabelBackground = null;
		rightLabelBackground = null;

		min = 0;
		step = 1;
		progress = 0;

		thumbPadding = new Rect(0, 0, 0, 0);

		initialized = false;

		thickness = WidgetStyle.dpToPx(20);
		thumbOffsetValue = -1; // a non-negative value sets an explicit thumb
								// offset
		labelInset = WidgetStyle.dpToPx(1);
		labelPadding = new Rect(labelInset, 0, labelInset, 0);
		progressSet = false;

		container = new SliderContainer(this, context);
		labelLayout = new RelativeLayout(context);

		container.setOrientation(LinearLayout.VERTICAL);

		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		trackParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		leftLabel = new TextView(getContext());
		rightLabel = new TextView(getContext());

		// Empty labels stay hidden by rebuildDrawables until text is set.
		leftLabel.setText("");
		rightLabel.setText("");
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftLabel.setLayoutParams(leftParams);
		rightLabel.setLayoutParams(rightParams);

		labelLayout.addView(leftLabel);
		labelLayout.addView(rightLabel);

		// The default progress layers may be a LayerDrawable directly or one of a
		// StateListDrawable's children.
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
			// Get progress layer drawable
			Drawable progressLayers = this.getProgressDrawable();
			LayerDrawable layerDrawable = null;
			if (progressLayers instanceof LayerDrawable) {
				layerDrawable = (LayerDrawable) progressLayers;
			} else if (progressLayers instanceof StateListDrawable) {
				DrawableContainer.DrawableContainerState stateListDrawable = (DrawableContainer.DrawableContainerState) ((StateListDrawable) progressLayers)
						.getConstantState();
				Drawable[] drawables = stateListDrawable.getChildren();
				if (drawables != null && drawables.length > 0) {
					for (int i = 0; i < drawables.length; i++) {
						if (drawables[i] instanceof LayerDrawable) {
							layerDrawable = (LayerDrawable) drawables[i];
							break;
						}
					}
				}
			}
			if (layerDrawable != null) {
				defaultProgressDrawable = layerDrawable
						.findDrawableByLayerId(android.R.id.progress);
				defaultBackgroundDrawable = layerDrawable
						.findDrawableByLayerId(android.R.id.background);
			}
		}
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// Draws the track under the thumb rather than leaving a gap around it.
			setSplitTrack(false);
		}
	}

	public final void setMaxTrackStyle(final WidgetStyle style) {
		maxTrackStyle = style;
		needsRebuild = true;
	}

	public final void setMinTrackStyle(final WidgetStyle style) {
		minTrackStyle = style;
		needsRebuild = true;
	}

	/**
	 * The background is made once here, so a changed style needs this call again.
	 */
	public final void setLeftLabelStyle(final WidgetStyle style) {
		leftLabelStyle = style;

		if (null != leftLabelStyle) {
			leftLabelBackground = leftLabelStyle.getStyledBackground(true);
		} else
			leftLabelBackground = null;
	}

	public final void setRightLabelStyle(final WidgetStyle style) {
		rightLabelStyle = style;

		if (null != rightLabelStyle) {
			rightLabelBackground = rightLabelStyle.getStyledBackground(true);
		} else
			rightLabelBackground = null;
	}

	public final void setGravity(final int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	public final void setContainerVisibility(final int visibility) {
		container.setVisibility(visibility);
	}

	/**
	 * On API 16 and up a null description marks the bar unimportant for accessibility; below that
	 * it clears the description instead.
	 */
	public final void setDescription(final String value) {
		if (KonyMain.mSDKVersion > 3) {
			if (null != value) {
				setContentDescription(value);
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(SeekBar.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(SeekBar.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}

	public final void setMargins(final int[] values) {
		LayoutUtils.applyMargins(values, container, containerParams);
	}

	public final void setThumbNormalImage(final String imageName) {
		// An empty name keeps the previous image; the name must not be null.
		if (!imageName.equalsIgnoreCase("")) {
			thumbNormalDrawable = WidgetStyle.loadDrawable(imageName);
		}
	}

	public final void setThumbFocusedImage(final String imageName) {
		if (!imageName.equalsIgnoreCase("")) {
			thumbFocusedDrawable = WidgetStyle.loadDrawable(imageName);
		}
	}

	public final void setRightLabelText(final String value) {
		rightLabel.setText(value);
	}

	public final void setLeftLabelText(final String value) {
		leftLabel.setText(value);
	}

	/**
	 * Given in dp and stored in pixels for the next track drawable built.
	 */
	public final void setThickness(final int value) {
		thickness = WidgetStyle.dpToPx(value);
	}

	/**
	 * Also sets the keyboard increment; values are snapped to the step only in getCurrentValue and
	 * restoreProgress.
	 */
	public final void setStep(final int value) {
		step = value;
		setKeyProgressIncrement(step);
	}

	public final void setMaxValue(final int max_value) {
		max = max_value;
		setMax(max);
	}

	/**
	 * Only shifts reported and restored values; the bar still runs from 0.
	 */
	public final void setMinValue(final int min_value) {
		min = min_value;
	}

	/**
	 * Applied when restoreProgress runs, which attachToContainer does once, so later calls do not
	 * move the bar on their own.
	 */
	public final void setProgressValue(final int progress_value) {
		progress = progress_value;
		progressSet = true;
	}

	public final void setThumbOffsetValue(final int thumb_value) {
		thumbOffsetValue = thumb_value;
	}

	/**
	 * Expects four values, left, top, right, bottom, used only when no explicit thumb offset is
	 * set.
	 */
	public final void setThumbPadding(final int[] values) {
		thumbPadding.left = values[0];
		thumbPadding.top = values[1];
		thumbPadding.right = values[2];
		thumbPadding.bottom = values[3];
	}

	/**
	 * Detaches drawable callbacks so they no longer reference this view, and drops the touch
	 * listener.
	 */
	public final void cleanup() {
		if (progressDrawable != null) {
			progressDrawable.setCallback(null);
		}

		if (thumbNormalDrawable != null) {
			thumbNormalDrawable.setCallback(null);
		}

		if (thumbFocusedDrawable != null) {
			thumbFocusedDrawable.setCallback(null);
		}

		touchListener = null;

	}

	/**
	 * Runs once: the bar joins the container and restores progress before drawables are built, and
	 * the container params are applied last.
	 */
	public final void initLayout() {
		if (!initialized) {

			attachToContainer();

			rebuildDrawables();

			container.setLayoutParams(containerParams);

			initialized = true;
		}

	}

	public final View getContainer() {
		return container;
	}

	/**
	 * Rebuilds drawables and re-applies the container's current params to request a new layout.
	 */
	public final void refresh() {
		rebuildDrawables();

		ViewGroup.LayoutParams curParams = container.getLayoutParams();
		if (null != curParams) {
			container.setLayoutParams(curParams);
		}
	}

	public final void rebuildDrawables() {
		Rect padding = null;

		// Keeps the old thumb bounds so the replacement draws in the same place.
		if (thumbDrawable != null)
			padding = thumbDrawable.getBounds();

		thumbDrawable = new StateListDrawable();

		// The focused image covers pressed, selected and focused states; the normal image, added
		// last with the empty state set, matches every other state because the first matching
		// entry wins.
		if (thumbFocusedDrawable != null) {
			thumbDrawable.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET,
					thumbFocusedDrawable);
			thumbDrawable.addState(SELECTED_WINDOW_FOCUSED_STATE_SET,
					thumbFocusedDrawable);
			thumbDrawable.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET,
					thumbFocusedDrawable);
		}

		if (thumbNormalDrawable != null) {
			thumbDrawable.addState(EMPTY_STATE_SET, thumbNormalDrawable);
		}

		if (null != thumbNormalDrawable || null != thumbFocusedDrawable) {
			if (null != padding)
				thumbDrawable.setBounds(padding);

			setThumb(thumbDrawable);

			if (thumbOffsetValue >= 0)
				setThumbOffset(thumbOffsetValue);
			thumbDrawable.setState(EMPTY_STATE_SET);
		}

		// For example, a 40 px wide normal thumb with a thumb offset of 8 adds |20 - 8| = 12 px to
		// the left and right padding, leaving room for the thumb at the track ends.
		if (thumbOffsetValue < 0) {
			int padding_left = thumbPadding.left;
			int padding_right = thumbPadding.right;
			int padding_top = thumbPadding.top;
			int padding_bottom = thumbPadding.bottom;

			int offset;
			if (null != thumbNormalDrawable) {
				offset = thumbNormalDrawable.getIntrinsicWidth() / 2;
				offset -= getThumbOffset();
				offset = Math.abs(offset);
			} else
				offset = getThumbOffset();
			padding_left += offset;
			padding_right += offset;

			setPadding(padding_left, padding_top, padding_right,
					padding_bottom);
		}

		// Reuses the cached track unless a track style changed since the last build.
		if (null != progressDrawable && !needsRebuild) {
			setProgressDrawable(progressDrawable);
		} else {
			Drawable minTrackDrawable = null;
			Drawable maxTrackDrawable = null;
			if (minTrackStyle != null) {
				minTrackDrawable = minTrackStyle.createBackgroundDrawable();
			}

			if (maxTrackStyle != null) {
				maxTrackDrawable = maxTrackStyle.createBackgroundDrawable();
			}

			if (minTrackDrawable != null || maxTrackDrawable != null) {
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
					// A missing style falls back to the default layer; the min track is clipped
					// from the left so its shown width follows the progress level.
					Drawable maxTrack = maxTrackDrawable == null ? defaultBackgroundDrawable
							: maxTrackDrawable;
					Drawable minTrack = minTrackDrawable == null ? defaultProgressDrawable
							: new ClipDrawable(minTrackDrawable, Gravity.LEFT,
							ClipDrawable.HORIZONTAL);
					if (trackLayer == null) {
						// The min track fills both the progress and secondary progress layers.
						trackLayer = new LayeredDrawable(new Drawable[]{
								maxTrack, minTrack, minTrack}, thickness);
						trackLayer.setId(0, android.R.id.background);
						trackLayer.setId(1, android.R.id.progress);
						trackLayer.setId(2, android.R.id.secondaryProgress);
					} else {
						trackLayer.setDrawableByLayerId(
								android.R.id.progress, minTrack);
						trackLayer.setDrawableByLayerId(
								android.R.id.secondaryProgress, minTrack);
						trackLayer.setDrawableByLayerId(
								android.R.id.background, maxTrack);
					}
					progressDrawable = trackLayer;
				} else {
					// Older APIs wrap the current progress drawable together with both styled
					// tracks.
					progressDrawable = new ProgressDrawable(getProgressDrawable(),
							minTrackDrawable, maxTrackDrawable, thickness);
				}
			}

			if (null != progressDrawable)
				setProgressDrawable(progressDrawable);

			needsRebuild = false;
		}

		// Empty labels are hidden; others get their color style and padded background.
		if (leftLabel.getText().equals("")) {
			leftLabel.setVisibility(View.GONE);
		} else {
			if (null != leftLabelStyle)
				leftLabelStyle.applyColorStyle(leftLabel);

			if (null != leftLabelBackground
					&& leftLabelBackground instanceof PaddedDrawable) {
				((PaddedDrawable) leftLabelBackground).applyPadding(labelPadding);
			}

			leftLabel.setBackgroundDrawable(leftLabelBackground);
			leftLabel.setVisibility(View.VISIBLE);
		}

		if (rightLabel.getText().equals("")) {
			rightLabel.setVisibility(View.GONE);
		} else {
			if (null != rightLabelStyle)
				rightLabelStyle.applyColorStyle(rightLabel);

			if (null != rightLabelBackground
					&& rightLabelBackground instanceof PaddedDrawable) {
				((PaddedDrawable) rightLabelBackground).applyPadding(labelPadding);
			}

			rightLabel.setBackgroundDrawable(rightLabelBackground);
			rightLabel.setVisibility(View.VISIBLE);
		}

		// Moves progress away and back so a change registers with the new drawables; at the
		// maximum it steps down first, and the step up is clamped back to the maximum.
		int currentVal = getProgress();

		if (currentVal == getMax()) {
			setProgress(currentVal - 1);
			setProgress(currentVal + 1);
		} else {
			setProgress(getProgress() + 1);
			setProgress(getProgress() - 1);
		}
	}

	public final int getStep() {
		return step;
	}

	public final int getMinValue() {
		return min;
	}

	public final int getMaxValue() {
		return max;
	}

	/**
	 * Snaps down to a step multiple, then adds min: step 5, progress 13 and min 10 give 10 + 10 =
	 * 20.
	 */
	public final int getCurrentValue() {
		int linitedProgress = getProgress();

		if (step > 1)
			linitedProgress = (linitedProgress / step) * step;

		return linitedProgress + min;
	}

	public final void restoreProgress() {

		int linitedProgress;
		// Example: min 10, max 100, step 5, progress 37 gives 27, and 27 / 5 = 5.4 rounds to 5, so
		// the bar is set to 25.
		if (step > 1) {
			if (progressSet) {
				linitedProgress = progress - min;
				if (linitedProgress < 0) {
					linitedProgress = 0;
				} else if (linitedProgress > max) {
					linitedProgress = max;
				}
			} else {
				// With no explicit value the bar starts at the middle.
				linitedProgress = max / 2;
			}

			if (linitedProgress > 0)
				linitedProgress = Math.round(((float) linitedProgress) / step) * step;

			setProgress(linitedProgress);
		} else {
			// In this branch a stored value of zero or below is also put on the track by
			// subtracting min.
			if (progress > 0) {
				// Example: progress 150, min 10, max 100 gives 140, which is above max, so the bar
				// goes to its maximum.
				linitedProgress = progress - min;
				if (linitedProgress <= max && linitedProgress >= 0) {
					setProgress(linitedProgress);
				} else if (linitedProgress > max) {
					setProgress(getMax());
				} else
					setProgress(0);
			} else {
				if (progressSet)
					setProgress(Math.max(0, Math.min(progress - min, max)));
				else
					setProgress(max / 2);
			}
		}
	}

	/**
	 * Adds the bar above the label row only when it is not already a child, so repeated calls add
	 * nothing; progress is restored at that moment.
	 */
	public final void attachToContainer() {
		if (container.indexOfChild(this) == -1) {
			labelLayout.setLayoutParams(labelParams);

			container.addView(this, trackParams);
			container.addView(labelLayout);

			restoreProgress();
		}

	}

	public final void setHeight(int height) {
		containerParams.height = height;
		container.setLayoutParams(containerParams);
	}

	/**
	 * Zero width with a weight lets a LinearLayout parent share space by weight; unlike setWidth
	 * and setHeight it does not call setLayoutParams.
	 */
	public final void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public final void setWidth(int width) {
		containerParams.width = width;
		container.setLayoutParams(containerParams);
	}

	/**
	 * Keeps focusability and enabled state in step.
	 */
	public final void setEnabledAndFocusable(boolean enabled) {
		setFocusable(enabled);
		setEnabled(enabled);
	}
}
