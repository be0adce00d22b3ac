/*
 * Splits a bitmap snapshot of a form into two strips and slides them apart over the live content.
 * showSplit captures the view, cuts the strips either at a split position or inside the band of a
 * given split view, wraps them in ImageViews inside an overlay added to the activity content, and
 * starts a translate on each strip. The bitmap fields are shared with IdleBitmapRecycler, which
 * release queues on the looper so they are recycled after the overlay is removed. A non-null
 * container marks a split in progress and blocks further showSplit calls until release.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

public final class SplitSnapshotAnimation extends Animation {
	/**
	 * Package-private so IdleBitmapRecycler can recycle and clear them.
	 */
	Bitmap topHalf = null;
	Bitmap bottomHalf = null;
	Bitmap upperSegment = null;
	Bitmap lowerSegment = null;
	Bitmap snapshot = null;

	private LinearLayout container = null;
	/**
	 * One handler instance is reused for every release; it removes itself after running.
	 */
	private MessageQueue.IdleHandler idleHandler = new IdleBitmapRecycler(this);

	private boolean reverse = false;

	public SplitSnapshotAnimation(boolean reverse) {
		this.reverse = reverse;
	}
	/**
	 * Capture - any View as a Bitmap.<br>
	 *
	 * @param pView : Any View
	 * @return Bitmap snapshot of the View, if fails it returns
	 * null
	 */

	private static Bitmap captureView(View pView) {
		// RGB_565 uses half the memory of ARGB_8888 but has no alpha; only an OutOfMemoryError is
		// turned into null.
		Bitmap view = null;
		try {
			view = Bitmap.createBitmap(pView.getWidth(), pView.getHeight(), Bitmap.Config.RGB_565);
			pView.draw(new Canvas(view));
		} catch (OutOfMemoryError e) {
			view = null;
		}
		return view;

	}

	/**
	 * Sums getTop up the parent chain until a parent is not a View: a view at top 20 inside a
	 * parent at top 100 gives 120.
	 */
	private int getAbsoluteTop(View view) {
		int top = view.getTop();
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof View) {
			top = top + getAbsoluteTop((View) parent);
		}
		return top;
	}

	public final void showSplit(View formView,View splitView, float splitPosition) {
		
		LinearLayout upperSegmentLayout = null;
		LinearLayout lowerSegmentLayout = null;	
		try {
					
			if (formView != null && container == null) { //container != null indicates that an animation is going on. so don't draw another one.
				long startTime = System.currentTimeMillis();

				snapshot = captureView(formView);

				if (snapshot != null) {
					
					int width = snapshot.getWidth(); //both halves keep the full width of the snapshot.
					int height = snapshot.getHeight();
					int screenHeight = KonyMain.getActContext().getScreenHeight();
					// A non-zero split position is in screen coordinates and is shifted into
					// snapshot coordinates: with screen height 1920, snapshot height 1800 and
					// split 900 it becomes 780. Zero means split at the middle.
					if (splitPosition != 0) {
						splitPosition = splitPosition - (screenHeight - height);
					}
					int upperSplitBase = 0;
					int lowerSplitBase = 0;
					int upperSegmentHeight =(int) ( splitPosition == 0 ? height * 0.5f :  splitPosition);
					int lowerSegmentHeight =(int) ( splitPosition == 0 ? height * 0.5f : height - splitPosition);
					// With a visible split view only its band is cut: for a split view at top 400
					// and 200 high with split 0, the strips are 400 to 500 and 500 to 600, while 0
					// to 400 and 600 down become the fixed upper and lower segments.
					if (splitView != null &&  splitView.getVisibility() != View.GONE){
						upperSplitBase = getAbsoluteTop(splitView); //starting y-coordinate of the split
						lowerSplitBase = upperSplitBase + splitView.getHeight();
						if(lowerSplitBase >= height) {
							lowerSplitBase = height ; //implies there is no lower segment
						}
						else {
							//we have lower segment
							lowerSegmentLayout = new LinearLayout(KonyMain.getActivityContext());
							lowerSegmentLayout.setMinimumHeight(height - lowerSplitBase);
						}
						//we always have upper segment
						upperSegmentLayout = new LinearLayout(KonyMain.getActivityContext());
						upperSegmentLayout.setMinimumHeight(upperSplitBase);		
						upperSegmentHeight =(int) (splitPosition == 0 ? splitView.getHeight() * 0.5f : splitPosition - upperSplitBase );
						lowerSegmentHeight =(int) (splitPosition == 0 ? splitView.getHeight() * 0.5f : lowerSplitBase - splitPosition );
					} 

					topHalf = null;
					
					// These bounds checks keep createBitmap from throwing on a region outside the
					// snapshot; if a strip cannot be cut, the method ends without an overlay and
					// container stays null.
					if( width <=snapshot.getWidth() && upperSplitBase + upperSegmentHeight <= snapshot.getHeight() && upperSegmentHeight > 0) {
						topHalf = Bitmap.createBitmap(snapshot, 0, upperSplitBase, width, upperSegmentHeight); 
					}

					if (topHalf != null) {
						// Read bottom half of the view
						bottomHalf = null;
						if(width <=snapshot.getWidth() && upperSplitBase + upperSegmentHeight + lowerSegmentHeight <= snapshot.getHeight() && lowerSegmentHeight > 0) {
							bottomHalf = Bitmap.createBitmap(snapshot, 0, upperSplitBase + upperSegmentHeight,  width, lowerSegmentHeight); 
						} 

						if (bottomHalf != null) {
							BitmapDrawable topDrawable = new BitmapDrawable(topHalf);
							BitmapDrawable bottomDrawable = new BitmapDrawable(bottomHalf);
							ImageView topImage = new ImageView(KonyMain.getActivityContext());
							ImageView bottomImage = new ImageView(KonyMain.getActivityContext());

							topImage.setBackgroundDrawable(topDrawable);
							bottomImage.setBackgroundDrawable(bottomDrawable);

							if (container != null) { //unlikely
								container.removeAllViews();
								container = null;
							}

							container = new LinearLayout(KonyMain.getActivityContext());
							// -1 is MATCH_PARENT, so every layer spans the full width while
							// heights come from the cut sizes.
							LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(-1, height);
							container.setOrientation(LinearLayout.VERTICAL);

							LinearLayout topContainer = new LinearLayout(KonyMain.getActivityContext());
							LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(-1, upperSegmentHeight);
							topContainer.setOrientation(LinearLayout.VERTICAL);
							LinearLayout bottomContainer = new LinearLayout(KonyMain.getActivityContext());
							LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(-1, lowerSegmentHeight);
							bottomContainer.setOrientation(LinearLayout.VERTICAL);

							topContainer.addView(topImage,topParams);
							bottomContainer.addView(bottomImage,bottomParams);

							if (splitView != null) {
								LinearLayout topDefault = new LinearLayout(KonyMain.getActivityContext());
								LinearLayout bottomDefault = new LinearLayout(KonyMain.getActivityContext());
								topDefault.addView(topContainer,topParams);
								bottomDefault.addView(bottomContainer,bottomParams);
								container.addView(topDefault);
								container.addView(bottomDefault);
							} else {
								container.addView(topContainer);
								container.addView(bottomContainer);
							}

							// Offsets are relative to each strip's own height: the top strip moves
							// up by its full height, and bottomAnim below moves the bottom strip
							// down by its height.
							Animation topAnim = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF,
								0,
								Animation.RELATIVE_TO_SELF,
								0,
								Animation.RELATIVE_TO_SELF,
								-1.0f);

							Animation bottomAnim = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF,
								0,
								Animation.RELATIVE_TO_SELF,
								0,
								Animation.RELATIVE_TO_SELF,
								0,
								Animation.RELATIVE_TO_SELF,
								1.0f);

							// Non-reverse runs subtract the time spent preparing, so a 300 ms
							// duration with 40 ms spent capturing plays in 260 ms; negative
							// results are clamped to zero below.
							long time = System.currentTimeMillis() - startTime;
							int duration = (int) this.getDuration();
							if (!reverse) {

								duration -= time;

								// Wraps this animation's interpolator in ReverseInterpolator,
								// while reverse mode applies it unchanged and keeps the default if
								// none is set.
								topAnim.setInterpolator(new ReverseInterpolator(
									this.getInterpolator()));
								bottomAnim.setInterpolator(new ReverseInterpolator(
									this.getInterpolator()));
							} else {
								if (this.getInterpolator() != null) {
									topAnim.setInterpolator(this.getInterpolator());
								}
								if (this.getInterpolator() != null) {
									bottomAnim.setInterpolator(this.getInterpolator());
								}
							}
							if (duration < 0) {
								duration = 0;
							}

							topAnim.setDuration(duration);
							bottomAnim.setDuration(duration);

							topContainer.startAnimation(topAnim);
							bottomContainer.startAnimation(bottomAnim);

							if (upperSegmentLayout != null) { //building upper segment, if there is one.
								if( width <=snapshot.getWidth() && upperSplitBase <= snapshot.getHeight() && upperSplitBase > 0) {
									upperSegment = Bitmap.createBitmap(snapshot, 0, 0, width, upperSplitBase); 
								}
								// Returning here leaves container set without adding it to the
								// screen, so later showSplit calls do nothing until release clears
								// it.
								if (upperSegment == null) {
									return;
								}
								BitmapDrawable tempDrawable = new BitmapDrawable(upperSegment);
								ImageView tempImage = new ImageView(KonyMain.getActivityContext());
								tempImage.setBackgroundDrawable(tempDrawable);
								LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(-1, upperSplitBase);

								upperSegmentLayout.setOrientation(LinearLayout.VERTICAL);
								upperSegmentLayout.addView(tempImage,tempParams);	
								container.addView(upperSegmentLayout,0);
							}
							if(lowerSegmentLayout != null) {
								int lowerSegmentStart = lowerSplitBase;
								int lowerAvailableHeight = height - lowerSplitBase;
								if(width <=snapshot.getWidth() && lowerSegmentStart + lowerAvailableHeight <= snapshot.getHeight() && lowerAvailableHeight > 0) {
									lowerSegment = Bitmap.createBitmap(snapshot, 0 ,lowerSegmentStart,width,lowerAvailableHeight);
								}
								if (lowerSegment == null) {
									return;
								}
								BitmapDrawable tempDrawable = new BitmapDrawable(lowerSegment);
								ImageView tempImage = new ImageView(KonyMain.getActivityContext());
								tempImage.setBackgroundDrawable(tempDrawable);
								LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(-1, lowerAvailableHeight);

								lowerSegmentLayout.setOrientation(LinearLayout.VERTICAL);
								lowerSegmentLayout.addView(tempImage,tempParams);	
								container.addView(lowerSegmentLayout);
							}
							// The overlay goes on top of the activity content at the snapshot
							// height.
							KonyMain.getActivityContext().addContentView(container, baseParams);
							// ViewGroup still draws a child whose animation is running even when
							// it is invisible, so the strips show while sliding and disappear once
							// their animations end, leaving only the fixed segments.
							bottomContainer.setVisibility(LinearLayout.INVISIBLE);
							topContainer.setVisibility(LinearLayout.INVISIBLE);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * Removes the overlay and clears container so a new split can start, then queues the idle
	 * handler on the calling thread's queue so the bitmaps are recycled once pending work has
	 * drained.
	 */
	public final void release() {
		if (container != null) {
			container.setVisibility(LinearLayout.GONE);
			container.removeAllViews();
			container = null;
		}

		MessageQueue mQueue = Looper.myQueue();
		if (mQueue != null) {
			mQueue.addIdleHandler(idleHandler);
		}
	}

	@Override 
	protected final void applyTransformation(float interpolatedTime, 
		Transformation t) { 
		// Sets the host view's alpha to 0 on each frame, so only the strip overlay is seen.
		if (interpolatedTime != 0f || interpolatedTime != 1f) {
			t.setAlpha(0f);
		}
	}

	@Override
	public final boolean willChangeBounds() {
		return false;
	}  

}
