/*
 * A horizontal image gallery in which each StripItem in items supplies its view through
 * ImageStripAdapter. The gallery sits in a RelativeLayout between optional arrow buttons, and that
 * RelativeLayout is wrapped in the LinearLayout that getView returns. Callers use the setters,
 * which mostly just store values, then add items and call buildLayout and refresh. Item views read
 * the size, skin and scale fields when they are first built. Taps and selections arrive through
 * the listener classes, which update selectedIndex, currentIndex and the focus or normal
 * backgrounds and report to the state callback. With the scaled transform type, each child is
 * tilted and zoomed by its distance from the centre.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;

import com.solvavo.android.KonyMain;

import java.util.Vector;

public final class ImageStrip extends Gallery
		implements ContainerApi, StripActions, BrowserSizeProvider
{
	public static int SCALE_STRETCH = 1;
	public static int SCALE_FIT = 2;
	public static int SCALE_CROP = 3;
	/**
	 * Position that the gallery and the arrow listeners treat as selected; updateArrows reads it
	 * to hide the arrow at either end.
	 */
	int selectedIndex;
	/**
	 * Child the gallery reports as selected; applyTransform draws it opaque and every other child
	 * at 0.6 alpha.
	 */
	View selectedView;
	/**
	 * StripItem list shared with the adapter and the listeners; the adapter reads it live, so
	 * changes appear after notifyDataSetChanged.
	 */
	Vector items;
	/**
	 * Style set by addItem; each item's container gets a fresh background from it when its view is
	 * built.
	 */
	WidgetStyle drawableLoader;
	StripEventListener eventListener;
	/**
	 * Minus 100 scaled by screen density and truncated toward zero, e.g. density 2 gives
	 * (int)(-199.5) = -199. The constructor passes it to setSpacing, which scales by density
	 * again, giving -397 at density 2, so neighbouring items overlap.
	 */
	private static int negativeSpacing = (int)(KonyMain
						.getActContext().getResources()
						.getDisplayMetrics().density
						* -100 + 0.5f);
	int mScaleMode;
	int itemWidth;
	int itemHeight;
	int padding;
	private boolean layoutBuilt;
	private ImageView leftArrow;
	private ImageView rightArrow;
	/**
	 * When wrapAtEnd or wrapAtStart is set, reaching the last or first item makes
	 * ItemSelectedListener call onNavigate.
	 */
	boolean wrapAtEnd;
	/**
	 * Set by setMarginTop so that ItemSelectedListener ignores, and clears it on, the next
	 * selection callback.
	 */
	boolean suppressSelection;

	boolean wrapAtStart;

	/**
	 * Set by setFocusSkin; StripItem uses it as each image's error image, and imageTagSecondary as
	 * the placeholder.
	 */
	String imageTag;

	String imageTagSecondary;

	View.OnClickListener clickListener;
	boolean showArrows;
	private String leftArrowPath;
	private String rightArrowPath;
	private String leftArrowPressedPath;
	private String rightArrowPressedPath;
	/**
	 * Backgrounds that setItemFocused swaps onto an item view; removeItem builds this one and
	 * addItem builds focusDrawable.
	 */
	private Drawable normalDrawable = null;
	private Drawable focusDrawable = null;

	private ImageStripAdapter adapter;
	private LinearLayout outerLayout;
	private RelativeLayout relativeContainer;
	private RelativeLayout.LayoutParams outerParams;
	private RelativeLayout.LayoutParams innerParams;
	/**
	 * Layout params that buildLayout gives to outerLayout; setWidth, setHeight, setWeight,
	 * setVisible and setPaddingLeft edit them.
	 */
	private LinearLayout.LayoutParams innerLayoutParams;
	/**
	 * Horizontal centre of the content area; onSizeChanged computes it only for the scaled
	 * transform type.
	 */
	private int centerX;
	private int transformType;
	private StateSink stateCallback;
	private int marginLeft;
	private int marginTop;
	
	/**
	 * Item last given the focus background by selectItem; -1 until one is chosen.
	 */
	private int currentIndex;

	private int containerId;
	private int leftArrowId;
	private int rightArrowId;
	private int defaultId;
	private OnItemClickListener itemClickListener;
	private OnItemSelectedListener itemSelectedListener;
	private OnFocusChangeListener focusListener;

	/**
	 * Reused for every child; applyTransform brackets its use with save and restore so each child
	 * starts from the same camera state.
	 */
	private final Camera camera = new Camera();
	/**
	 * Largest tilt in degrees; setMarginLeft overwrites the default of 60.
	 */
	private int maxAngle;
	/**
	 * Base z shift for items tilted less than maxAngle; a negative value brings them closer.
	 */
	private int depthOffset;

	public ImageStrip(Context cx) {
		super(cx);
		itemClickListener = new ItemClickListener(this);
		itemSelectedListener = new ItemSelectedListener(this);
		focusListener = new FocusChangeListener(this);
		marginLeft = 0;
		marginTop = 0;
		// These ids link the layout rules: buildLayout places the gallery RIGHT_OF the left arrow
		// id and LEFT_OF the right arrow id.
		containerId = 123;
		leftArrowId = 122;
		rightArrowId = 124;
		defaultId = 0;
		currentIndex = -1;
		maxAngle = 60;
		depthOffset = -120;
		layoutBuilt = false;
		suppressSelection = false;
		// Required for the gallery to call getChildStaticTransformation for each child while
		// drawing.
		setStaticTransformationsEnabled(true);
		layoutBuilt = false;
		suppressSelection = false;
		selectedIndex = 0;
		mScaleMode = ImageStrip.SCALE_FIT;
		setSpacing(negativeSpacing);
		setAnimationDuration(1000);
		items = new Vector();
		adapter = new ImageStripAdapter(this);
		// The adapter reads items, so the vector has to exist before setAdapter.
		setAdapter(adapter);
		setOnItemClickListener(itemClickListener);
		setOnItemSelectedListener(itemSelectedListener);
		setOnFocusChangeListener(focusListener);
		setFocusable(true);
		outerLayout = new LinearLayout(getContext());
		innerLayoutParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeContainer = new RelativeLayout(getContext());
		outerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		innerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setId(containerId);
	}

	/**
	 * Builds the child's matrix. The camera first pushes back 100 along z, and for tilts under
	 * maxAngle adds depthOffset + 1.5 × |angle|. With the defaults, angle 0 nets -20 (nearest),
	 * angle 40 nets 40, and 60 or more stays at 100. It then rotates about Y, and the pre- and
	 * post-translate move the pivot to the item centre at half of itemWidth and itemHeight.
	 */
	private void applyTransform(View child, Transformation t, int angle) {
		camera.save();
		final Matrix matrix = t.getMatrix();
		final float alpha = (child == selectedView) ? 1.0f : 0.6f;
		t.setAlpha(alpha);

		final int absAngle = Math.abs(angle);
		camera.translate(0.0f, 0.0f, 100.0f);

		// As the angle of the view gets less, zoom in
		if (absAngle < maxAngle) {
			final float zoom = (float)(depthOffset + (absAngle * 1.5));
			camera.translate(0.0f, 0.0f, zoom);
		}

		camera.rotateY(angle);

		camera.getMatrix(matrix);

		matrix.preTranslate(-itemWidth / 2.0f, -itemHeight / 2.0f);
		matrix.postTranslate(itemWidth / 2.0f, itemHeight / 2.0f);

		camera.restore();
	}

	/**
	 * Swaps an item's view background: true applies focusDrawable and false applies
	 * normalDrawable. A null item, or one whose getView returns null, is ignored, and calling
	 * getView may build the item's view first.
	 */
	final void setItemFocused(StripItem item, boolean remove) {
		if (item == null) {
			return;
		}
		
		View imageview = item.getView();
		if (imageview == null) {
			return;
		}

		imageview.setBackgroundDrawable(remove ? focusDrawable : normalDrawable);
	}

	/**
	 * Moves the focus background from currentIndex, if that index is valid, to index. It then sets
	 * both index fields and reports the new index to stateCallback as a Double under
	 * SELECTED_INDEX.
	 */
	final void selectItem(int index) {
		if (currentIndex >= 0 && currentIndex < items.size()){
			setItemFocused(((StripItem)items.elementAt(currentIndex)), false);
		}
		currentIndex = index;
		selectedIndex = index;
		setItemFocused(((StripItem)items.elementAt(currentIndex)), true);
		if (stateCallback != null) {
			currentIndex = currentIndex == -1? 0: currentIndex;
			stateCallback.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(Integer.valueOf(currentIndex)));
		}
		
	}

	/**
	 * With two or more items both arrows show, except the right arrow at the last index and the
	 * left arrow at index 0; with one item or none, both are hidden. Does nothing until
	 * buildLayout has created the arrows.
	 */
	final void updateArrows() {
		if (leftArrow != null && rightArrow != null) {
			if (items.size() > 1) {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				if (this.selectedIndex == this.items.size() - 1) {
					this.rightArrow.setVisibility(View.INVISIBLE);
				}
				else if (this.selectedIndex == 0) {
					this.leftArrow.setVisibility(View.INVISIBLE);
				}
			}
			else {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final void setStripEnabled(final boolean enabled_) {
		// Makes the gallery fill its parent's height inside relativeContainer.
		innerParams.height = ViewGroup.LayoutParams.FILL_PARENT;
	}

	@Override
	public final void setWrapAtStart(final boolean wrapAtStart) {
		this.wrapAtStart = wrapAtStart;
	}

	@Override
	public final void setWrapAtEnd(final boolean wrapAtEnd) {
		this.wrapAtEnd = wrapAtEnd;
	}

	@Override
	public final void setArrowsEnabled(final boolean showArrows) {
		this.showArrows = showArrows;
	}

	@Override
	public final void setMarginLeft(final int amount) {
		// Sets the maximum tilt angle used by getChildStaticTransformation and applyTransform.
		maxAngle = amount;
	}

	@Override
	public final void setMarginRight(final int amount) {
	}

	@Override
	public final void setPaddingLeft(final int alignment) {
		// Applies the value as gravity both to outerLayout's own params and to its children.
		innerLayoutParams.gravity =  alignment;
		outerLayout.setGravity(alignment);
	}

	@Override
	public final void setPaddingRight(final int visible) {
		// Shows or hides the gallery and its outer wrapper together.
		this.setVisibility(visible);
		this.outerLayout.setVisibility(visible);
	}

	@Override
	public final void setClickListener(
									final View.OnClickListener clickListener_) {
		// ItemClickListener calls this listener after the tapped item has been selected.
		this.clickListener = clickListener_;
	}

	@Override
	public final void addChild(final StateSink callback) {
		// Stores the sink that selectItem notifies of each new index.
		this.stateCallback = callback;
	}

	@Override
	public final void setLeftImageName(final String arrowSrc) {
		// Arrow image paths are read only in buildLayout, so they must be set before it runs.
		this.leftArrowPath = arrowSrc;
	}

	@Override
	public final void setRightImageName(final String arrowSrc) {
		this.rightArrowPath = arrowSrc;
	}

	@Override
	public final void setLeftText(final String src) {
		// Path of the left arrow's pressed-state image; setRightText does the same for the right
		// arrow.
		this.leftArrowPressedPath = src;
	}

	@Override
	public final void setRightText(final String src) {
		this.rightArrowPressedPath = src;
	}

	public final void setTransformType(final int tt) {
		// TYPE_SCALED turns on the tilt in getChildStaticTransformation; set it before the first
		// size change so that onSizeChanged computes centerX.
		this.transformType = tt;
	}

	@Override
	public final void setPaddingTop(final int pTop) {
		// Stores the item width in pixels from a dp value, rounded: 100 at density 1.5 gives
		// 150.5, cast to 150.
		this.itemWidth = ((int)(pTop * getContext().getResources()
										.getDisplayMetrics().density + 0.5f));
	}

	@Override
	public final void setPaddingBottom(final int pBottom) {
		// Item height in pixels, converted the same way as the width.
		this.itemHeight = ((int)(pBottom * getContext().getResources()
										.getDisplayMetrics().density + 0.5f));
	}

	@Override
	public final void setMarginTop(final int position) {
		// The flag makes ItemSelectedListener skip the callback that this setSelection triggers,
		// so selectItem alone handles the change.
		suppressSelection = true;
		setSelection(position);
		selectItem(position);
	}

	@Override
	public final void setSkin(final String skin_) {
		// A content description needs an SDK above 3, and the importance flag needs 16 or later. A
		// null skin marks the strip unimportant, or on older versions blanks the description.
		if (KonyMain.mSDKVersion > 3) {
			if (skin_ != null) {
				this.setContentDescription(skin_);
				if (KonyMain.mSDKVersion >= 16) {
					this
					.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.mSDKVersion >= 16) {
					this
					.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					this.setContentDescription("");
				}
			}
		}
	}

	@Override
	public final void setFocusSkin(final String focusSkin) {
		// StripItem uses this as each image's error image.
		this.imageTag = focusSkin;
	}

	@Override
	public final void setHoverSkin(final String hoverSkin_) {
		// StripItem uses this as each image's placeholder.
		this.imageTagSecondary = hoverSkin_;
	}

	@Override
	public final void setSelectionListener(final StripEventListener callback) {
		// Receives onNavigate calls when the selection reaches an edge while wrapping is on.
		this.eventListener = callback;
	}

	@Override
	public final void setTextAt(final String url, final int index) {
		// Changes an existing item's URL and reloads its image if its view is already built;
		// Vector.elementAt throws for an index outside the list.
		if (url != null && this.items != null) {
			final StripItem selectedItem = (StripItem)this.items
											.elementAt(index);
			selectedItem.url = url;
			if (selectedItem.imageView != null) {
				selectedItem.imageView.setImageUrl(selectedItem.url);
			}
		}
	}

	@Override
	public final void setTextAtWithHint(final String url, final int index,
									final String hint) {
		if (url != null && this.items != null) {
			// Inserts a new item at index and shifts later items right; the gallery sees the
			// change after refresh notifies the adapter.
			final StripItem stripitem = new StripItem(this, url, hint);
			this.items.add(index, stripitem);
		}
	}

	@Override
	public final void setPadding2(final int[] padding) {
		LayoutUtils.applyPadding(padding, this.outerLayout, innerLayoutParams);
	}

	@Override
	public final void setMargin(final int[] margin) {
		// Expects four values in setPadding order: left, top, right, bottom.
		this.setPadding(margin[0], margin[1], margin[2], margin[3]);
	}

	@Override
	public final void cleanup() {
		// Detaches each drawable's callback before recycling it, then clears the arrow backgrounds
		// and empties the strip.
		if (this.focusDrawable != null) {
			focusDrawable.setCallback(null);
		}
		WidgetStyle.recycleDrawable(focusDrawable);

		if (this.normalDrawable != null) {
			normalDrawable.setCallback(null);
		}
		WidgetStyle.recycleDrawable(normalDrawable);

		if (this.leftArrow != null) {
			this.leftArrow.setBackgroundDrawable(null);
		}
		if (this.rightArrow != null) {
			this.rightArrow.setBackgroundDrawable(null);
		}
		this.removeAll();
	}

	@Override
	public final void addItem(final WidgetStyle widgetstyle) {
		// Keeps the style for item container backgrounds and builds focusDrawable from it; null
		// clears both.
		this.drawableLoader = widgetstyle;
		if (widgetstyle != null) {
			this.focusDrawable = widgetstyle.createBackgroundDrawable();
		}
		else {
			focusDrawable = null;
		}
	}

	@Override
	public final void buildLayout() {
		// Runs at most once until clearStripFocus clears the flag. The arrow and parent setters must
		// be called before this.
		if (this.layoutBuilt) {
			return;
		}
		// Arrows are built only when enabled and the SDK is above 3. Any previous arrow views are
		// removed from the container first, so a rebuild does not leave duplicates.
		if (this.showArrows && this.showArrows
						&& KonyMain.mSDKVersion > 3) {
			outerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			innerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			innerParams.addRule(RelativeLayout.RIGHT_OF, leftArrowId);
			innerParams.addRule(RelativeLayout.LEFT_OF, rightArrowId);
			
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			if (this.leftArrow != null) {
				relativeContainer.removeView(this.leftArrow);
			}
			if (this.rightArrow != null) {
				relativeContainer.removeView(this.rightArrow);
			}
			this.leftArrow = new ImageView(getContext());
			this.leftArrow.setId(leftArrowId);
			this.leftArrow.setClickable(true);

			// Without a configured path, both the normal and the pressed image fall back to the
			// bundled left image file.
			Drawable leftDrawable = leftArrowPath != null ? WidgetStyle
					.loadDrawable(leftArrowPath) : WidgetStyle
					.loadDrawable("ic_himagestrip_left.png");

			Drawable leftPressed = leftArrowPressedPath != null ? WidgetStyle
					.loadDrawable(leftArrowPressedPath) : WidgetStyle
					.loadDrawable("ic_himagestrip_left.png");

			this.leftArrow.setLayoutParams(leftParams);
			this.leftArrow.setOnClickListener(new PrevArrowListener(this));

			// StateListDrawable uses the first state that matches, so pressed is listed before
			// active and before the empty catch-all set.
			StateListDrawable leftDrawableState = new StateListDrawable();
			leftDrawableState.addState(new int[] { 
					android.R.attr.state_pressed }, leftPressed);
			leftDrawableState.addState(new int[] { 
					android.R.attr.state_active }, leftDrawable);
			leftDrawableState.addState(new int[] {}, leftDrawable);
			this.leftArrow.setImageDrawable(leftDrawableState);
			
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			this.rightArrow = new ImageView(getContext());
			this.rightArrow.setId(rightArrowId);
			this.rightArrow.setClickable(true);
			
			Drawable rightDrawable = rightArrowPath != null ? WidgetStyle
					.loadDrawable(rightArrowPath)
					: WidgetStyle.loadDrawable("ic_himagestrip_right.png");

			Drawable rightPressed = rightArrowPressedPath != null ? WidgetStyle
					.loadDrawable(rightArrowPressedPath) : WidgetStyle
					.loadDrawable("ic_himagestrip_right.png");

			this.rightArrow.setLayoutParams(rightParams);
			this.rightArrow.setOnClickListener(new NextArrowListener(this));

			StateListDrawable rightDrawableState = new StateListDrawable();

			rightDrawableState.addState(new int[] { 
					android.R.attr.state_pressed }, rightPressed);
			rightDrawableState.addState(new int[] { 
					android.R.attr.state_active }, rightDrawable);
			rightDrawableState.addState(new int[] {}, rightDrawable);
			this.rightArrow.setImageDrawable(rightDrawableState);
		}

		// The width, height, weight and gravity set through the other setters take effect here.
		outerLayout.setLayoutParams(innerLayoutParams);

		// Each add is guarded by indexOfChild because adding a view that already has a parent
		// throws, and clearStripFocus runs this method again.
		if (relativeContainer.indexOfChild(this) == -1) {
			
			relativeContainer.addView(this, innerParams);
		}
		// Arrows are added after the gallery; the gallery's RIGHT_OF and LEFT_OF rules find them
		// by id.
		if (showArrows) {
			if (KonyMain.mSDKVersion > 3) {
				if (relativeContainer.indexOfChild(leftArrow) == -1)
					relativeContainer.addView(leftArrow);
				if (relativeContainer.indexOfChild(rightArrow)== -1)
					relativeContainer.addView(rightArrow);
			}
		}
		if (outerLayout.indexOfChild(relativeContainer) == -1){
			outerLayout.addView(relativeContainer, outerParams);
		}
		this.layoutBuilt = true;
	}

	@Override
	public final View getView() {
		// Returns the outer wrapper, which is the view to place on screen, not the gallery itself.
		return outerLayout;
	}

	@Override
	public final void clearStripFocus() {
		// Rebuilds the layout, then flags each item that already has an image view as rendered.
		// StripItem.getView discards and recreates such a view on its next call, which refresh
		// triggers through the adapter.
		layoutBuilt = false;
		buildLayout();
		for (int index = 0; index < items.size(); index++) {
			if (((StripItem)items.elementAt(index)).imageView != null) {
				((StripItem)items.elementAt(index)).rendered = true;
			}
		}
		refresh();		
	}

	@Override
	public final void removeItem(final WidgetStyle widgetstyle) {
		if (widgetstyle != null) {
			// Builds the background that setItemFocused applies to items without focus; null
			// clears it.
			this.normalDrawable = widgetstyle.createBackgroundDrawable();
		}
		else{
			normalDrawable = null;
		}
	}

	@Override
	public final long getDefaultWidth() {
		// The default size comes from configuration keys, not from the current layout.
		return ConfigReader.getLong("HImageStripWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return ConfigReader.getLong("HImageStripHeight");
	}

	@Override
	protected final boolean getChildStaticTransformation(final View child,
									final Transformation t) {
		boolean ret = true;
		// Tilt follows distance from the centre: angle = distance / childWidth × maxAngle, clamped
		// to ±maxAngle. With childWidth 200 and maxAngle 60, a child whose centre is 100 px left
		// of centerX tilts 30°, and one 500 px away gets 150°, clamped to 60°. Other transform
		// types use the gallery's own transformation.
		if (this.transformType == ViewFactory.TYPE_SCALED) {
			final int childWidth = child.getWidth();
			final int childCenter = child.getLeft() + childWidth / 2;
			final int distance = centerX - childCenter;
			t.clear();
			t.setTransformationType(Transformation.TYPE_MATRIX);

			if (distance == 0) {
				applyTransform(child, t, 0);
			}
			else {
				final float scrollProportion = (float)distance
												/ (float)childWidth;
				int rotationAngle = (int)(scrollProportion * maxAngle);

				if (Math.abs(rotationAngle) > maxAngle) {
					if (rotationAngle < 0) {
						rotationAngle = -maxAngle;
					}
					else {
						rotationAngle = maxAngle;
					}
				}
				applyTransform(child, t, rotationAngle);
			}
		}
		else {
			ret = super.getChildStaticTransformation(child, t);
		}
		return ret;
	}

	@Override
	public final void setItemText(final String url, final String text) {
		// Appends an item; like the other list changes, it appears after refresh.
		final StripItem itm = new StripItem(this, url, text);
		this.items.add(itm);

	}

	@Override
	protected final void onSizeChanged(final int w, final int h, 
	           final int oldW, final int oldH) {
		if (transformType == ViewFactory.TYPE_SCALED) {
			// Centre of the area inside the padding: width 720 with paddings 20 and 40 gives (720
			// - 60) / 2 + 20 = 350.
			this.centerX = (this.getWidth()
							- this.getPaddingLeft() - this.getPaddingRight())
							/ 2 + this.getPaddingLeft();
		}
		super.onSizeChanged(w, h, oldW, oldH);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// Stops the parent chain from intercepting this touch sequence, so a scrolling parent does
		// not take over drags on the strip.
		if (this.getParent() != null) {
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public final void refresh() {
		// Makes the gallery re-query the adapter; arrows are updated under the same condition
		// buildLayout uses to create them.
		this.adapter.notifyDataSetChanged();
		if (this.showArrows && KonyMain.mSDKVersion > 3) {
			this.updateArrows();
		}
	}

	@Override
	public final void removeAll() {
		// Detaches child views first, then cleans each built item's image view and container
		// background. getView creates the container together with the image view, so the container
		// is present in that branch.
		this.detachAllViewsFromParent();
		for (int index = 0; index < this.items.size(); index++) {
			if (((StripItem)this.items.elementAt(index)).imageView != null) {
				((StripItem)this.items.elementAt(index)).imageView.cleanup();
				((StripItem)this.items.elementAt(index)).cleanup();
				((StripItem)this.items.elementAt(index)).imageView = null;
			}
		}
		this.items.clear();

	}

	@Override
	public final void removeAt(final int index) {
		// Child positions are offset from item indices by the first visible position.
		final int childIndex = index - getFirstVisiblePosition();
		// E.g. with first visible position 3, item 5 is child 2; an item off screen has no child
		// to detach.
		if (childIndex >= 0 && childIndex < getChildCount()) {
			detachViewFromParent(childIndex);
		}
		if (((StripItem)this.items.elementAt(index)).imageView != null) {
			((StripItem)this.items.elementAt(index)).imageView.cleanup();
			((StripItem)this.items.elementAt(index)).cleanup();
			((StripItem)this.items.elementAt(index)).imageView = null;
		}
		this.items.removeElementAt(index);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void setFocus() {
		// Focus in touch mode is allowed only for this request, then turned off again so that
		// later touches do not focus the strip.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void setHeight(final int height_) {
		innerLayoutParams.height = height_;
	}

	@Override
	public final void setScaleMode(final int mode) {
		// Read when an item view is built: SCALE_STRETCH and SCALE_CROP select other scalings, and
		// any other value keeps fit-centre.
		this.mScaleMode = mode;
	}

	@Override
	public final void setSpacing(final int space) {
		// Converts dp to pixels with rounding; the constructor's negativeSpacing also passes
		// through here.
		super.setSpacing(((int)(space * getContext().getResources()
						.getDisplayMetrics().density + 0.5f)));
	}

	@Override
	public final void setWeight(final float weight) {
		// Width 0 lets the parent LinearLayout size the wrapper by weight alone.
		innerLayoutParams.width = 0;
		innerLayoutParams.weight = weight;
	}

	@Override
	public final void setWidth(final int width) {
		innerLayoutParams.width = width;
	}

	@Override
	public final void setVisible(final boolean visible_) {
		// Makes both the gallery and its wrapper fill the parent's width.
		innerParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		innerLayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
	}

	@Override
	public final void setScrollable(final boolean scrollenabled) {
		boolean enabledflag = scrollenabled;
		int selected = currentIndex;
		StripItem temp = null;
		int size = adapter.getCount();

		// When false, every item except currentIndex gets the normal background; when true and an
		// item is selected, that item gets the focus background. Each lookup may build the item's
		// view through getView.
		if (enabledflag == false) {
			for (int index = 0; index < size; index++) {
				if (index != selected) {
					temp =(StripItem)adapter.getItem(index);
					setItemFocused(temp, false);
				}
			}
		}

		if (enabledflag && selected != -1) {
			temp = (StripItem)adapter.getItem(currentIndex);
			setItemFocused(temp, true);
		}
		
	}
}
