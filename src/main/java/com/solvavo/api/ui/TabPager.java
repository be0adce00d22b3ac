/*
 * Horizontal tab pager: a Gallery shows one page per item, with a strip of image indicators below
 * it, one per page. Pages live in items as TabPagerItem objects whose containers TabAdapter hands
 * to the gallery, and the helper listener classes read and write this pager's package fields
 * (selectedIndex, lastIndex, scrollDirection) to keep gallery, indicators and callbacks in step.
 * Gallery and strip are only attached by clearSelection. Styles set through addWidget and
 * removeWidget should be in place before a page's container is first built, since containers keep
 * the padding and background they got when created.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.util.Vector;

public final class TabPager extends LinearLayout implements FormLayout {
	/**
	 * Direction values written by TabGallery; TabItemSelectedListener reports only positive ones,
	 * so UNDETERMINED means nothing is pending.
	 */
	static final int SCROLL_UNDETERMINED = -1;
	static final int SCROLL_LEFT = 1;
	static final int SCROLL_RIGHT = 2;

	/**
	 * One TabPagerItem per page in gallery order; tabStrip holds one indicator per entry.
	 */
	Vector items;
	/**
	 * Border widths of the default and current styles; TabPagerItem.createView pads each container
	 * by the larger one.
	 */
	int defaultInset;
	int currentInset;
	/**
	 * Default style's background, used for a focused page that has no slot style of its own.
	 */
	private Drawable defaultDrawable;
	/**
	 * Current style's background; when non-null, unfocused pages get their own cached copy from
	 * TabPagerItem.getBackground.
	 */
	Drawable currentDrawable;
	/**
	 * Image sources handed to ImageLoaderView.setUrl for the selected and unselected indicators;
	 * selectTab does nothing until both are set.
	 */
	private String selectedText;
	private String normalText;
	/**
	 * Position of the shown page, read by TabGallery to pick the next or previous page and
	 * returned by getChildCount2.
	 */
	int selectedIndex;
	/**
	 * Previously selected position, whose indicator selectTab resets to the normal image.
	 */
	int lastIndex;
	/**
	 * Extra container padding in left, top, right, bottom order.
	 */
	int[] padding;
	/**
	 * Set once clearSelection has attached the gallery and strip, so they are never added twice.
	 */
	private boolean built;
	LinearLayout tabStrip;
	Gallery gallery;
	/**
	 * -1 is the FILL_PARENT width given to each page container by createView and refresh2.
	 */
	int itemWidth;
	private View.OnFocusChangeListener focusListener;
	private View.OnClickListener tabClickListener;
	private AdapterView.OnItemClickListener itemClickHandler;
	/**
	 * External callbacks: itemClickListener gets page taps, pageListener gets Prev/Next clicks,
	 * pageSelectListener gets swipe directions.
	 */
	IndexSelectedCallback itemClickListener;
	View.OnFocusChangeListener galleryFocusListener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	private View.OnClickListener navClickListener;
	StripEventListener pageListener;
	PageSelectListener pageSelectListener;
	TabAdapter adapter;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Last swipe direction, one of the SCROLL_ values; reset after TabItemSelectedListener reports
	 * it.
	 */
	int scrollDirection;
	/**
	 * Pixel distance a move must exceed before TabGallery takes the gesture from its children.
	 */
	int touchSlop;
	WidgetStyle currentStyle;
	private WidgetStyle defaultStyle;
	/**
	 * Prev and Next buttons and their row are created lazily by setEnabledState.
	 */
	Button prevButton;
	private Button nextButton;
	private LinearLayout navContainer;
	
	/**
	 * Builds the gallery and indicator strip and wires every helper listener, but adds neither
	 * view to the pager; clearSelection does that. The gallery's item clicks, selections and focus
	 * go to TabItemClickListener, TabItemSelectedListener and TabFocusListener.
	 */
	public TabPager(Context context) {
		super(context);
		items = new Vector();
		defaultInset = 0;
		currentInset = 0;
		defaultDrawable = null;
		currentDrawable = null;
		selectedText = null;
		normalText = null;
		selectedIndex = 0;
		lastIndex = 0;
		padding = new int[4];
		built = false;
		tabStrip = null;
		gallery = null;
		itemWidth = -1;
		focusListener = new TabFocusListener(this);
		tabClickListener = new TabPagerIndicatorClickListener(this);
		itemClickHandler = new TabItemClickListener(this);
		galleryFocusListener = new TabGalleryFocusListener(this);
		itemSelectedListener = new TabItemSelectedListener(this);
		navClickListener = new NavClickListener(this);
		adapter = new TabAdapter(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.gallery = new TabGallery(this, getContext());
		this.gallery.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
		this.gallery.setAdapter(adapter);
		this.gallery.setFocusable(true);
		this.gallery.setOnItemClickListener(itemClickHandler);
		this.gallery.setOnItemSelectedListener(itemSelectedListener);
		this.gallery.setOnFocusChangeListener(focusListener);
		this.gallery.setSpacing(0);
		this.gallery.setVerticalFadingEdgeEnabled(false);
		this.gallery.setHorizontalFadingEdgeEnabled(false);
		// Unclipped children may draw outside their gallery cells.
		this.gallery.setClipChildren(false);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tabStrip = new LinearLayout(getContext());
		tabStrip.setOrientation(LinearLayout.HORIZONTAL);
		tabStrip.setGravity(Gravity.CENTER);
		tabStrip.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));		
	}

	// fill drawable of the style, framed by its border drawable when both exist
	static Drawable createLayeredDrawable(TabPager tabwidget, WidgetStyle widgetstyle) {
		Drawable drawable = widgetstyle.createFillDrawable();
		int i = widgetstyle.getBorderWidth();
		Drawable drawable1 = widgetstyle.createBorderDrawable();
		// Example: border width 3 insets the fill by 3 px on each side, so the border drawable
		// shows as a 3 px frame; with either drawable missing the fill alone is returned, possibly
		// null.
		if (drawable1 != null && drawable != null) {
			Drawable drawable2 = new LayerDrawable(new Drawable[] { drawable1, drawable });
			((LayerDrawable)drawable2).setLayerInset(1, i, i, i, i);
			drawable = drawable2;
		}
		return drawable;
	}
	
	/**
	 * Sets a page's background for focus state b. Focused: built from the page's WidgetSlot style,
	 * falling back to defaultDrawable; unfocused: the page's cached current-style background, only
	 * when currentDrawable exists. Calls createView, so the container is built if it was not.
	 */
	void updateItemBackground(TabPagerItem item, boolean b, int i) {
		Drawable drawable = null;
		if (item != null) {
			View view = item.createView(i);
			if (view != null) {
				if (b) {
					if (item.info != null) {
						WidgetSlot widgetslot = item.info;
						if (widgetslot.layoutInfo != null) {
							// A transparent style would make focus invisible, so light gray is set
							// just long enough to build the fill and then restored, leaving the
							// shared style unchanged.
							if (widgetslot.layoutInfo.getBackgroundColor() == Color.TRANSPARENT) {
								widgetslot.layoutInfo.setBackgroundColor(Color.LTGRAY);
								drawable = widgetslot.layoutInfo.createFillDrawable();
								widgetslot.layoutInfo.setBackgroundColor(Color.TRANSPARENT);
							} else {
								drawable = widgetslot.layoutInfo.createFillDrawable();
							}
							
							Drawable drawable2 = widgetslot.layoutInfo.createBorderDrawable();
							if (drawable2 != null && drawable != null) {
								drawable = new LayerDrawable((new Drawable[] {drawable2,drawable}));
								// i is reused for the border width; the page index is no longer
								// needed here.
								i = widgetslot.layoutInfo.getBorderWidth();
								((LayerDrawable)drawable).setLayerInset(1, i, i, i, i);
							}
						}
					} 
					
					if (drawable != null) {
						view.setBackgroundDrawable(drawable);
					} else if (defaultDrawable != null) {
						view.setBackgroundDrawable(defaultDrawable);						
					}
				} else if (currentDrawable != null) {
					view.setBackgroundDrawable(item.getBackground());
				}				
			}
		}
	}

	/**
	 * Swaps indicator i to the selected image and the lastIndex indicator back to normal; e.g.
	 * lastIndex 0 and i 2 turn indicator 2 selected and 0 normal. Does nothing while the strip is
	 * gone or either image is unset, and never updates lastIndex itself, so callers set it
	 * afterwards.
	 */
	final void selectTab(int i) {
		if (tabStrip != null && selectedText != null && normalText != null && tabStrip.getVisibility() != GONE) {
			LinearLayout linearlayout = (LinearLayout)tabStrip.getChildAt(i);
			// No indicator at this position yet, so there is nothing to mark.
			if (linearlayout == null || linearlayout.getChildCount() <= 0) {
				return;
			}

			ImageLoaderView imageloaderview = (ImageLoaderView)linearlayout.getChildAt(0);
			imageloaderview.setUrl(selectedText);
			imageloaderview.refresh();
			if (lastIndex != i && lastIndex < tabStrip.getChildCount()) {
				imageloaderview = (ImageLoaderView)((LinearLayout)tabStrip.getChildAt(lastIndex)).getChildAt(0);
				imageloaderview.setUrl(normalText);
				imageloaderview.refresh();
			}
		}
	}

	/**
	 * The tag is the indicator's position at creation; TabPagerIndicatorClickListener reads it back as a page
	 * index.
	 */
	private void addTabView() {
		// Strip children are wrappers whose child 0 is cast to ImageLoaderView by selectTab,
		// removeItem and show.
		int i = tabStrip.getChildCount();
		ImageLoaderView imageloaderview = new ImageLoaderView(getContext());
		imageloaderview.setUrl(normalText);
		
		int ai[] = new int[4];
		// 5 px padding on each side of the indicator image.
		ai[0] = 5;
		ai[1] = 5;
		ai[2] = 5;
		ai[3] = 5;
		imageloaderview.setPaddingArray(ai);
		imageloaderview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		imageloaderview.setOnClickListener(tabClickListener);
		Integer integer = new Integer(i);
		imageloaderview.setTag(integer);
		imageloaderview.attachToWrapper();
		tabStrip.addView(imageloaderview.getWrapper());		
	}

	/**
	 * Inserts a page at position i, shifting later pages, attaches its slot, refreshes the gallery
	 * and appends one indicator to the strip; j is ignored. selectTab(0) then marks indicator 0
	 * selected and resets lastIndex's indicator without moving the gallery.
	 */
	@Override
	public final void addView(View view, int i, int j, WidgetSlot widgetslot) {
		TabPagerItem tabitem2 = new TabPagerItem(this, view);
		tabitem2.info = widgetslot;
		items.add(i, tabitem2); 
		adapter.notifyDataSetChanged();
		addTabView();
		selectTab(0);
	}

	/**
	 * Appends the page at the end whatever i is; otherwise the same steps as addView.
	 */
	@Override
	public final void addViewAt(View view, int i, WidgetSlot widgetslot) {
		TabPagerItem tabitem2 = new TabPagerItem(this, view);
		tabitem2.info = widgetslot;
		items.add(tabitem2);
		adapter.notifyDataSetChanged();
		addTabView();
		selectTab(0);		
	}

	@Override
	public final int[] getBounds() {
		return null;
	}

	@Override
	public final View[] getChildViews() {
		return null;
	}

	/**
	 * Returns the selected position; TabGallery.onScroll compares it before and after a scroll to
	 * tell whether the page changed.
	 */
	@Override
	public final int getChildCount2() {
		return selectedIndex;
	}

	public final void removeItemView(View view) {
		
	}

	/**
	 * Removes and cleans page i, then drops the last indicator rather than the i-th, so remaining
	 * indicator tags still match positions 0 to size-1; j is ignored. lastIndex falls back to 0
	 * when it pointed at the removed page, and selectedIndex is left as is.
	 */
	public final void removeItem(int i, int j) {
		((TabPagerItem)items.remove(i)).cleanup();
		adapter.notifyDataSetChanged();
		if (lastIndex == i) {
			lastIndex = 0;
		}
		if (tabStrip != null) {
			((ImageLoaderView)((LinearLayout)tabStrip.getChildAt(tabStrip.getChildCount() - 1)).getChildAt(0)).cleanup();
			tabStrip.removeViewAt(tabStrip.getChildCount() - 1);
		}
	}

	/**
	 * Makes widgetstyle the current style and builds currentDrawable the same way as
	 * createLayeredDrawable; null keeps the previous style. Pages that already cached a background
	 * keep it, because TabPagerItem.getBackground builds it only once.
	 */
	@Override
	public final void removeWidget(WidgetStyle widgetstyle) {
		if (widgetstyle != null) {
			currentStyle = widgetstyle;
			this.currentDrawable = widgetstyle.createFillDrawable();
			this.currentInset = widgetstyle.getBorderWidth();
			Drawable drawable = widgetstyle.createBorderDrawable();
			if (drawable != null && currentDrawable != null) {
				Drawable drawable1 = new LayerDrawable(new Drawable[] {
					drawable, currentDrawable
				});
				((LayerDrawable)drawable1).setLayerInset(1, currentInset, currentInset, currentInset, currentInset);
				this.currentDrawable = drawable1;
			}
		}
	}
	
	/**
	 * The value goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
	 */
	@Override
	public final void setSelectedIndex(int i) {
		super.setVisibility(i);
	}

	public final void removeWidget() {
		
	}

	@Override
	public final void insertWidget(WidgetStyle widgetstyle) {
			
	}

	/**
	 * Reapplies both stored styles, sets every page to its unfocused background, then resets each
	 * container width to itemWidth; each item's container must already have been built by
	 * createView.
	 */
	@Override
	public final void refresh2() {
		this.removeWidget(this.currentStyle);
		this.addWidget(this.defaultStyle);
		this.setVisibleFlag(false);
		int i = items.size();
		for (int j = 0; j<i; j++) {
			TabPagerItem item = (TabPagerItem)this.items.get(j);
			LinearLayout linearlayout = item.container;
			android.widget.Gallery.LayoutParams layoutparams = (android.widget.Gallery.LayoutParams)linearlayout.getLayoutParams();
			layoutparams.width = itemWidth;
		}
		
	}

	/**
	 * Focusable in touch mode only for the requestFocus call, so focus can be taken in touch mode
	 * without the pager staying focusable there.
	 */
	@Override
	public final void setFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);		
	}

	public final void setPrevButtonVisible(boolean b) {
		if (prevButton != null) {
			prevButton.setVisibility(b ? View.VISIBLE:View.GONE);
		}
	}

	@Override
	public final void setMode(int i) {
		
	}

	@Override
	public final void addWidget(WidgetStyle widgetstyle) {
		if (widgetstyle != null) {
			defaultStyle = widgetstyle;
			defaultDrawable = widgetstyle.createFillDrawable();
			defaultInset = widgetstyle.getBorderWidth();
			Drawable drawable = widgetstyle.createBorderDrawable();
			if (drawable != null && defaultDrawable != null){
				Drawable drawable1 = new LayerDrawable(new Drawable[] {
					drawable, defaultDrawable
					});
				((LayerDrawable)drawable1).setLayerInset(1, defaultInset, defaultInset, defaultInset, defaultInset);
				defaultDrawable = drawable1;			
			}
		}
	}

	/**
	 * Shows or hides only the Next button.
	 */
	@Override
	public final void setTouchable(boolean b) {
		if (nextButton != null) {
			nextButton.setVisibility(b ? View.VISIBLE:View.GONE);
		}
	}

	@Override
	public final void setNavigationListener(StripEventListener stripeventlistener) {
		pageListener = stripeventlistener;
	}
	
	public final void setPageSelectListener(PageSelectListener pageselectlistener) {
		pageSelectListener = pageselectlistener;
	}

	/**
	 * false resets every page to its unfocused background; true does nothing.
	 */
	@Override
	public final void setVisibleFlag(boolean b) {
		if (gallery != null && !b) {
			for (int i = 0; i < items.size(); i++) {
				updateItemBackground((TabPagerItem)items.elementAt(i), false, i);
			}
		}		
	}

	@Override
	public final void setWidgetListener(IndexSelectedCallback indexselectedcallback) {
		itemClickListener = indexselectedcallback;
	}

	@Override
	public final void setBounds(int[] ai) {
		
	}

	/**
	 * Jumps to page i without animation and updates the indicators; selectTab runs before
	 * lastIndex is overwritten so the old indicator is reset. Negative values are ignored.
	 */
	@Override
	public final void setSpacing(int i) {
		if (i >= 0) {
			gallery.setSelection(i);
			selectTab(i);
			lastIndex = i;
			selectedIndex = i;
		}
	}

	@Override
	public final void setTitle2(String s) {
		
	}

	@Override
	public final void setDescription(String s) {
		
	}

	/**
	 * The first call builds a right-aligned row with Prev and Next buttons, both sending clicks to
	 * NavClickListener, with flag and flag1 setting their visibility, and appends it to this
	 * pager, so it lands below the gallery and strip only if clearSelection ran first. Later calls
	 * only change visibility.
	 */
	@Override
	public final void setEnabledState(boolean flag, boolean flag1) {
		if (navContainer == null) {
			navContainer = new LinearLayout(getContext());
			navContainer.setGravity(Gravity.RIGHT);
			if (prevButton == null) {
				prevButton = new Button(getContext());
				prevButton.setText("Prev");
				prevButton.setOnClickListener(navClickListener);
				navContainer.addView(prevButton);
				prevButton.setVisibility(flag ? View.VISIBLE:View.GONE);
			}
			if (nextButton == null) {
				nextButton = new Button(getContext());
				nextButton.setText("Next");
				nextButton.setOnClickListener(navClickListener);
				navContainer.addView(nextButton);
				nextButton.setVisibility(flag1 ? View.VISIBLE:View.GONE);
			}
			this.addView(navContainer);			
		} else {
			prevButton.setVisibility(flag ? View.VISIBLE: View.GONE);
			nextButton.setVisibility(flag1 ? View.VISIBLE: View.GONE);
		}
	}

	/**
	 * Nonzero entries replace the matching margin of the pager's layout params in left, top,
	 * right, bottom order; zero keeps the old margin. Needs at least four entries.
	 */
	@Override
	public final void setWeights(int[] ai) {
		if (ai[0] != 0)
			layoutParams.leftMargin = ai[0];
		if (ai[1] != 0)
			layoutParams.topMargin = ai[1];
		if (ai[2] != 0)
			layoutParams.rightMargin = ai[2];
		if (ai[3] != 0)
			layoutParams.bottomMargin = ai[3];		
	}

	public final void setSelectedText(String s) {
		selectedText = s;
	}

	public final void setNormalText(String s) {
		normalText = s;
	}

	/**
	 * Order is left, top, right, bottom, added to the border inset in TabPagerItem.createView. More
	 * than four entries overflow padding. Containers already built keep their old padding.
	 */
	@Override
	public final void setMargins(int[] ai) {
		for (int i = 0; i < ai.length; i++) {
			padding[i] = ai[i];
		}
	}

	/**
	 * Unhooks the gallery listeners, recycles both style drawables and removes all pages and
	 * indicators through show.
	 */
	@Override
	public final void cleanup() {
		gallery.setOnItemClickListener(null);
		gallery.setOnItemSelectedListener(null);
		gallery.setOnFocusChangeListener(null);
		if (currentDrawable != null) {
			currentDrawable.setCallback(null);
		}
		WidgetStyle.recycleDrawable(currentDrawable);
		if (defaultDrawable != null) {
			defaultDrawable.setCallback(null);
		}
		WidgetStyle.recycleDrawable(defaultDrawable);
		show();
		gallery.clearDisappearingChildren();
	}

	/**
	 * One-time build: vertical layout with the gallery above the indicator strip on a transparent
	 * background; later calls do nothing.
	 */
	@Override
	public final void clearSelection() {
		if (!built) {
			this.setLayoutParams(layoutParams);
			setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
			setOrientation(LinearLayout.VERTICAL);
			addView(gallery);			
			addView(tabStrip);
			built = true;
		}
	}

	@Override
	public final View getFocusedView() {
		return this;
	}

	/**
	 * adapter.getItem returns the selected page's container, whose child 0 is the page content;
	 * null with no pages.
	 */
	@Override
	public final View getContentView() {
		return ((adapter != null && !adapter.isEmpty()) ? ((LinearLayout)adapter.getItem(selectedIndex)).getChildAt(0) : null);
	}

	/**
	 * Removes and cleans every page and indicator; lastIndex returns to 0 but selectedIndex is
	 * left unchanged.
	 */
	@Override
	public final void show() {
		for(int i=0; i<items.size(); i++) {
			((TabPagerItem)items.elementAt(i)).cleanup();
		}
		items.clear();
		adapter.notifyDataSetChanged();
		lastIndex = 0;
		if (tabStrip != null) {
			int j = tabStrip.getChildCount();
			for (int k = 0; k < j; k++) {
				ImageLoaderView imageloaderview = (ImageLoaderView)((LinearLayout)tabStrip.getChildAt(k)).getChildAt(0);
				imageloaderview.cleanup();				
			}
			tabStrip.removeAllViews();			
		}
	}

	@Override
	public final void hide() {
		
	}

	
}
