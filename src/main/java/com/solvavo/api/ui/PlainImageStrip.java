/*
 * Shows a row of image items in a horizontal scroll view, optionally flanked by left and right
 * arrow images, all held in a RelativeLayout that getView returns. Setters store item styling,
 * size, gravity, spacing and skins, and setItemText reads them when it creates each
 * ImageLoaderView, so they must be called before the items they should affect are added.
 * buildLayout runs once and assembles the scroll view, its inner LinearLayout and the arrows;
 * arrows exist only if arrowsEnabled is already true and the SDK version is above 3. The items
 * Vector and stripLayout's children are kept in the same order, so one index addresses both. The
 * package-level fields are shared with the arrow and item click listeners, which move
 * scrollPosition and selectedIndex.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Iterator;
import java.util.Vector;

// Horizontally scrolling strip of ImageLoaderView items with optional arrow buttons.
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class PlainImageStrip extends HorizontalScrollView implements
		StripActions, ContainerApi {

	// Read by buildLayout, which creates arrows only if this is true at that moment, and by the
	// listeners and onScrollChanged before they touch the arrows.
	boolean arrowsEnabled = false;

	private String leftImageName;

	private String rightImageName;

	// Index of the item the arrow listeners step from; item taps reset it to selectedIndex, and
	// updateArrows hides an arrow at either end.
	int scrollPosition = 0;

	// Style for items that are not selected, set through addItem; null leaves such items with no
	// background.
	private WidgetStyle unselectedBackground;

	// Style for the selected item, set through removeItem; null leaves it with no background.
	private WidgetStyle selectedBackground;

	// Set by setHoverSkin and loaded into each new item as its image path.
	private String itemSkinName;;

	// Set by setFocusSkin and given to each new item as its fallback drawable.
	private String itemImageName;

	// Positions this scroll view inside rootLayout: setPadding2 sets its margins, and buildLayout
	// adds the rules that place it between the arrows.
	private RelativeLayout.LayoutParams scrollLayoutParams;

	private ImageView leftArrow;

	private ImageView rightArrow;

	// One ImageLoaderView per item, at the same index as its wrapper in stripLayout.
	Vector items = new Vector();

	// Guards buildLayout so the views are added to their parents only once.
	private boolean layoutBuilt = false;

	// Left, top, right and bottom values from setMargin, used as this view's padding and copied
	// onto each later item.
	private int[] padding = new int[4];

	LinearLayout stripLayout;

	private LinearLayout.LayoutParams stripLayoutParams;

	private RelativeLayout rootLayout;

	private int gravity = Gravity.CENTER;

	View.OnClickListener clickListener;

	// -1 means no selection; applyBackground ignores that index.
	int selectedIndex = -1;

	// A single listener instance serves every item wrapper.
	private OnClickListener itemClickHandler = new PlainStripItemClickListener(this);

	// Pixel sizes for new items; 0 is replaced by -2 when the first item is made.
	private int itemWidth = 0;

	private int itemHeight = 0;

	StripEventListener selectionListener;

	private boolean enabledFlag = false;

	// Null until setSpacing is called; only its first element carries the spacing, and the others
	// stay 0.
	private int[] spacingValues = null;

	// When set, tapping the first item (wrapAtStart) or the last item (wrapAtEnd) reports
	// navigation to selectionListener.
	boolean wrapAtStart = false;

	boolean wrapAtEnd = false;


	public PlainImageStrip(Context context) {
		super(context);

		// Outer container returned by getView; buildLayout adds this scroll view to it.
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		stripLayout = new LinearLayout(context);
		stripLayout.setOrientation(LinearLayout.HORIZONTAL);
		stripLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		scrollLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(true);
		setMeasureAllChildren(false);

	}

	// offsets[0]: how far the view's left edge lies right of the left arrow,
	// offsets[1]: how far its right edge runs past the right arrow.
	private void measureOffsets(View view, int[] offsets) {

		int location[] = new int[2];
		int leftInscreenOffset = 0;
		int leftArrowWidth = 0;
		int rightArrowWidth = 0;

		view.getLocationOnScreen(location);
		Rect windowRect = new Rect();
		view.getWindowVisibleDisplayFrame(windowRect);

		// The arrow widths count only when arrows were built. Otherwise both stay 0, and the
		// offsets are taken against the screen's left edge and the visible frame's right edge.
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			leftArrowWidth = leftArrow.getWidth();
			rightArrowWidth = rightArrow.getWidth();
		}

		leftInscreenOffset = location[0] - leftArrowWidth;
		offsets[0] = leftInscreenOffset;

		// Example: a view at x 400 and 100 wide, a right arrow 40 wide and a frame right edge at
		// 480 give 400 + 100 + 40 - 480 = 60.
		offsets[1] = (location[0] + view.getWidth()) + rightArrowWidth
				- windowRect.right;
	}

	// Puts the selected style's drawable on the wrapper at index when apply is true, and the
	// unselected one otherwise; a null style clears the background. The index is checked against
	// items, which relies on items and stripLayout having the same length.
	final void applyBackground(int index, boolean apply) {
		if (index < 0 || index >= items.size()) {
			return;
		}

		Drawable bg = null;
		View item = stripLayout.getChildAt(index);
		if (item != null) {
			if (apply) {
				if (selectedBackground != null) {
					bg = selectedBackground.createBackgroundDrawable();
				}
			} else {
				if (unselectedBackground != null) {
					bg = unselectedBackground.createBackgroundDrawable();
				}
			}

			item.setBackgroundDrawable(bg);
		}

	}

	// Example: with 3 items and scrollPosition 2, only the left arrow shows; at position 0 only
	// the right one shows. Fewer than two items hide both. Before buildLayout has made the arrows,
	// this does nothing.
	final void updateArrows() {
		if (this.leftArrow != null && this.rightArrow != null) {

			if (items.size() > 1) {
				leftArrow.setVisibility(ImageView.VISIBLE);
				rightArrow.setVisibility(ImageView.VISIBLE);

				if (scrollPosition == items.size() - 1)
					rightArrow.setVisibility(ImageView.INVISIBLE);

				else if (scrollPosition == 0)
					leftArrow.setVisibility(ImageView.INVISIBLE);

			} else {
				leftArrow.setVisibility(ImageView.INVISIBLE);
				rightArrow.setVisibility(ImageView.INVISIBLE);
			}
		}
	}

	final void scrollToView(View view) {
		int[] offsets = new int[2];
		measureOffsets(view, offsets);

		// Example: a 40-pixel left arrow and a view at x 20 give offsets[0] of -20, so the strip
		// scrolls 20 pixels back. When offsets[0] is exactly 0, no scroll happens at all.
		if (offsets[0] != 0 || offsets[1] <= 0) {
			if (offsets[0] < 0) {
				this.smoothScrollBy(offsets[0], 0);
			} else if (offsets[1] > 0) {
				this.smoothScrollBy(offsets[1], 0);
			}
		}
	}

	@Override
	public final void setStripEnabled(boolean enabled) {
	}

	@Override
	public final void setWrapAtStart(boolean wrap) {
		wrapAtStart = wrap;
	}

	@Override
	public final void setWrapAtEnd(boolean wrap) {
		wrapAtEnd = wrap;
	}

	@Override
	public final void setArrowsEnabled(boolean enabled) {

		this.arrowsEnabled = enabled;
	}

	@Override
	public final void setMarginLeft(int margin) {
	}

	@Override
	public final void setMarginRight(int margin) {
	}

	@Override
	public final void setPaddingLeft(int gravity) {
		// Takes a Gravity value: it aligns the strip now and is stored for the wrappers of items
		// added later.
		this.stripLayoutParams.gravity = gravity;
		this.gravity = gravity;
		this.stripLayout.setGravity(gravity);

	}

	@Override
	public final void setPaddingRight(int visibility) {
		// The argument is applied as stripLayout's visibility.
		this.stripLayout.setVisibility(visibility);
	}

	@Override
	public final void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public final void addChild(StateSink child) {
	}

	@Override
	public final void setLeftImageName(String imageName) {
		this.leftImageName = imageName;
	}

	@Override
	public final void setRightImageName(String imageName) {
		this.rightImageName = imageName;
	}

	@Override
	public final void setLeftText(String text) {
	}

	@Override
	public final void setRightText(String text) {
	}

	@Override
	public final void setPaddingTop(int padding) {
		Context c = getContext();
		final float scale = c.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: 50 at density 1.5 gives 75.5, truncated to 75. This
		// sets itemWidth for items added afterwards.
		itemWidth = (int) (padding * scale + 0.5f);
	}

	@Override
	public final void setPaddingBottom(int padding) {
		Context c = getContext();
		final float scale = c.getResources().getDisplayMetrics().density;
		// Same conversion, stored as itemHeight for later items.
		itemHeight = (int) (padding * scale + 0.5f);
	}

	@Override
	public final void setMarginTop(int index) {
		// Out-of-range indexes are ignored. The old selection is cleared before the new one is
		// styled and scrolled into view, and scrollPosition is left unchanged.
		if (index < 0 || index >= items.size()) {
			return;
		}

		applyBackground(selectedIndex, false);
		applyBackground(index, true);
		selectedIndex = index;
		scrollToView(stripLayout.getChildAt(selectedIndex));
	}

	@Override
	public final void setSkin(String skin) {
	}

	@Override
	public final void setFocusSkin(String skin) {
		this.itemImageName = skin;

	}

	@Override
	public final void setHoverSkin(String skin) {
		this.itemSkinName = skin;

	}

	@Override
	public final void setSelectionListener(StripEventListener listener) {

		this.selectionListener = listener;

	}

	@Override
	public final void setTextAt(String text, int index) {
		if (text != null) {
			LinearLayout item = null;
			if (items != null) {
				// Expects the child at index to be a LinearLayout wrapper whose first child is the
				// item's ImageLoaderView.
				item = (LinearLayout) stripLayout.getChildAt(index);

				LinearLayout itemLayout = (LinearLayout) item;
				ImageLoaderView view = (ImageLoaderView) itemLayout
						.getChildAt(0);

				view.setUrl(text);

			}

		}
	}

	@Override
	public final void setTextAtWithHint(String text, int index, String hintText) {
	}

	@Override
	public final void setPadding2(int[] padding2) {
		int left = padding2[0];
		int top = padding2[1];
		int right = padding2[2];
		int bottom = padding2[3];

		// These margins place the scroll view inside rootLayout and do not affect the items.
		this.scrollLayoutParams.setMargins(left, top, right, bottom);

	}

	@Override
	public final void setMargin(int[] padding2) {

		// Values are copied, so later edits to the caller's array do nothing, and items already
		// added keep their old padding.
		this.padding[0] = padding2[0];
		this.padding[1] = padding2[1];
		this.padding[2] = padding2[2];
		this.padding[3] = padding2[3];

		this.setPadding(padding[0],padding[1],padding[2],padding[3]);
	}

	@Override
	public final void cleanup() {
		if (leftArrow != null) {
			leftArrow.setBackgroundDrawable(null);
		}
		if (rightArrow != null) {
			rightArrow.setBackgroundDrawable(null);
		}
		// Arrow backgrounds are cleared first, then every item is cleaned and removed.
		removeAll();

	}

	@Override
	public final void addItem(WidgetStyle unselected) {
		unselectedBackground = unselected;
	}

	@Override
	public final void buildLayout() {
		if (!layoutBuilt) {

			// Ids 220 and 222 tie the RIGHT_OF and LEFT_OF rules to the arrow views created below.
			if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
				scrollLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				scrollLayoutParams.addRule(RelativeLayout.RIGHT_OF, 220);
				scrollLayoutParams.addRule(RelativeLayout.LEFT_OF, 222);

				{ // setup left arrow
					RelativeLayout.LayoutParams leftlp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					leftlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					leftlp.addRule(RelativeLayout.CENTER_VERTICAL);

					leftArrow = new ImageView(getContext());
					leftArrow.setId(220);
					leftArrow.setClickable(true);

					Drawable larrow = null;
					// A default bundled image is used when no name was set.
					larrow = (leftImageName != null) ? WidgetStyle
							.loadDrawable(leftImageName) : WidgetStyle
							.loadDrawable("ic_himagestrip_left.png");
					leftArrow.setBackgroundDrawable(larrow);

					leftArrow.setLayoutParams(leftlp);
					leftArrow.setOnClickListener(new PrevArrowClickListener(this));
				}

				{ // setup right arrow
					RelativeLayout.LayoutParams rightlp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rightlp.addRule(RelativeLayout.CENTER_VERTICAL);
					rightlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					rightArrow = new ImageView(getContext());
					rightArrow.setId(222);
					rightArrow.setClickable(true);

					Drawable rarrow = null;
					rarrow = (rightImageName != null) ? WidgetStyle
							.loadDrawable(rightImageName) : WidgetStyle
							.loadDrawable("ic_himagestrip_right.png");
					rightArrow.setBackgroundDrawable(rarrow);

					rightArrow.setLayoutParams(rightlp);
					rightArrow.setOnClickListener(new NextArrowClickListener(this));
				}
			}

			stripLayout.setLayoutParams(stripLayoutParams);
			this.addView(stripLayout);
			// With false, every item except the selected one is reset to the unselected
			// background.
			setScrollable(false);

			// Margins and rules set on scrollLayoutParams before this call take part in placing
			// the scroll view.
			rootLayout.addView(this, scrollLayoutParams);

			if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
				rootLayout.addView(leftArrow);
				rootLayout.addView(rightArrow);
			}

			// Sets the first arrow visibility; with no items yet, both arrows are hidden.
			updateArrows();
			layoutBuilt = true;
		}
	}

	@Override
	public final View getView() {
		return rootLayout;
	}

	@Override
	public final void clearStripFocus() {
	}

	@Override
	public final void removeItem(WidgetStyle selected) {
		selectedBackground = selected;
	}

	@Override
	public final void setItemText(String imgurl, String textToShow) {
		ImageLoaderView ilv = new ImageLoaderView(getContext());
		ilv.setUrl(imgurl);
		if (this.itemSkinName != null) {
			ilv.setImageDrawableFromPath(this.itemSkinName);
		}
		if (this.itemImageName != null) {
			ilv.setFallbackDrawable(this.itemImageName);
		}

		ilv.setPadding(this.padding[0], this.padding[1],
				this.padding[2], this.padding[3]);

		if ((this.stripLayout != null)
				&& (this.stripLayout.getChildCount() != 0)
				&& (this.spacingValues != null)) {
			// Spacing goes only to items added after the first one, so the first item gets none.
			ilv.setPaddingArray(spacingValues);
		}
		ilv.setWrapperGravity(gravity);
		ilv.attachToWrapper();

		
		if (itemHeight == 0) {
			// -2 is LayoutParams.WRAP_CONTENT, and once replaced the field keeps it for every
			// later item.
			itemHeight = -2;
		}
		if (itemWidth == 0) {
			itemWidth = -2;
		}
		ilv.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
				itemHeight));

		ilv.setFocusable(true);
		ilv.setFullSize(true, true);
		ilv.setAdjustViewBounds(true);
		// The item is added to items before its wrapper goes into stripLayout, which keeps their
		// indexes matching.
		items.add(ilv);

		View hs = ilv.getWrapper();
		hs.setClickable(true);
		// The wrapper takes the taps, so the shared listener can find the image as the wrapper's
		// first child.
		hs.setOnClickListener(itemClickHandler);
		
		stripLayout.addView(hs);

	}

	@Override
	protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Visibility here follows measured positions, not scrollPosition. An arrow hides only when
		// the first child's left offset, or the last child's right offset, is exactly 0, for
		// example a first child at x 40 beside a 40-pixel left arrow.
		if (arrowsEnabled && KonyMain.mSDKVersion > 3
				&& stripLayout.getChildCount() > 1) {
			View firstView = stripLayout.getChildAt(0); // find first child view
			View lastView = stripLayout.getChildAt(stripLayout.getChildCount() - 1); // find
																				// last
																				// child
																				// view

			int[] offsets = new int[2];

			measureOffsets(firstView, offsets);

			int leftOffset = offsets[0];

			leftArrow.setVisibility(leftOffset == 0 ? View.INVISIBLE
					: View.VISIBLE);

			measureOffsets(lastView, offsets);

			int rightOffset = offsets[1];

			rightArrow.setVisibility(rightOffset == 0 ? View.INVISIBLE
					: View.VISIBLE);
		}
	}

	@Override
	public final void refresh() {

	}

	// Cleans and forgets the item views and removes their wrappers from stripLayout.
	@Override
	public final void removeAll() {

		for (Iterator it = items.iterator(); it.hasNext();) {
			ImageLoaderView view = (ImageLoaderView) it.next();
			view.cleanup();
		}
		items.clear();
		stripLayout.removeAllViews();

	}

	// Removes from items and stripLayout together, so Vector indexes keep matching children.
	@Override
	public final void removeAt(int index) {
		// elementAt throws for an index outside the Vector, before anything is removed.
		if (items.elementAt(index) != null) {
			ImageLoaderView temp = (ImageLoaderView) items
					.elementAt(index);
			temp.cleanup();
		}
		items.removeElementAt(index);
		stripLayout.removeViewAt(index);
	}

	@Override
	public final void setFocus() {
		// Turning on focusable-in-touch-mode lets requestFocus succeed in touch mode; it is turned
		// off again afterwards.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void setHeight(int height) {
	}

	@Override
	public final void setScaleMode(int mode) {
	}

	@Override
	public final void setSpacing(int spacing) {
		if (spacingValues != null) {
			// Only the first value changes, and an existing array is updated in place.
			spacingValues[0] = spacing;
		} else {
			spacingValues = new int[] { spacing, 0, 0, 0 };
		}
	}

	@Override
	public final void setWeight(float weight) {
		// Stored in stripLayoutParams, which buildLayout assigns to stripLayout.
		stripLayoutParams.width = 0;
		stripLayoutParams.weight = weight;
	}

	@Override
	public final void setWidth(int width) {
	}

	@Override
	public final void setVisible(boolean visible) {
	}

	@Override
	public final void setScrollable(boolean scrollable) {
		// When not scrollable, every item except the selected one gets the unselected background.
		// When scrollable with a selection, the selected item gets the selected background again.
		int selIndex = selectedIndex;
		int size = items.size();

		if (!scrollable) {
			for (int i = 0; i < size; ++i) {
				if (i == selIndex) {
					continue;
				}

				applyBackground(i, false);
			}
		}

		if (scrollable && selIndex != -1) {
			applyBackground(selectedIndex, true);
		}
	}

}
