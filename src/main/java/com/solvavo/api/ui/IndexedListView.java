/*
 * Extends a list view with a floating section header. Section titles live in a map from start row
 * to title, and the lookups walk its keys in insertion order, so they expect headers to be added
 * in ascending row order. onMeasure sizes the header view, onLayout pins it at the top and calls
 * updateHeader for the first visible row, and dispatchDraw paints it over the rows when
 * headerVisible is set. clearSelection does one-time setup of params, background, selector and
 * scroll listener, and setIndexedAdapter gives the adapter a listener that writes selectedPosition
 * back into this view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.solvavo.android.KonyMain;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class IndexedListView extends ListView implements SectionIndexer,
		ListCallback, FormLayout {
	/**
	 * Row last selected or scrolled to, with -1 meaning none; package-visible so the selection
	 * listener can write it, and scrolled back to on attach when restoreSelection is set.
	 */
	int selectedPosition;
	/**
	 * Measured header size from onMeasure; the height is also the top offset used when scrolling
	 * to a row while sections exist.
	 */
	private int headerHeight;
	private int headerWidth;
	/**
	 * Floating header; null until createHeader and again after removeHeader, and every header path
	 * checks for null first.
	 */
	private View headerView;
	/**
	 * Set by updateHeader and read by dispatchDraw to decide whether the header is painted.
	 */
	private boolean headerVisible;
	private int[] paddingValues;
	/**
	 * Guards clearSelection so its setup runs only once.
	 */
	private boolean initialized;
	private ItemSelectListener adapterListener;
	private IndexedAdapter adapter;
	/**
	 * Receives row selection callbacks from the selection listener; may be null, which the
	 * listener checks.
	 */
	IndexSelectedCallback eventHandler;
	/**
	 * When above zero, onLayout skips updateHeader and setIndexedAdapter hides an existing header
	 * view.
	 */
	int sectionMode;
	/**
	 * Maps section start row to title; shiftSections rebuilds it in the same order, since both
	 * section lookups depend on that order.
	 */
	private LinkedHashMap sections;
	private boolean restoreSelection;
	/**
	 * Applied to the view on the first clearSelection; starts with 2-pixel margins that setWeights
	 * may overwrite.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Selector the list had before any styled one replaced it, returned by getDefaultSelector.
	 */
	private Drawable defaultSelector;

	private WidgetStyle itemStyle;
	private WidgetStyle headerStyle;
	private WidgetStyle selectorStyle;
	private WidgetStyle dividerStyle;
	private WidgetStyle footerStyle;

	private AbsListView.OnScrollListener scrollListener;

	private static final int MAX_MOUNT = WidgetStyle.dpToPx(10);

	public static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected },
			STATE_ENABLED = new int[] { android.R.attr.state_enabled },
			STATE_PRESSED = new int[] { android.R.attr.state_pressed };

	private static final int[] STATE_FOCUSED = new int[] { android.R.attr.state_focused };

	/**
	 * Sets defaults and fixed list properties: full-size params, no fading edges, transparent
	 * cache color hint and no header or footer dividers.
	 */
	public IndexedListView(final Context context) {
		super(context);

		selectedPosition = -1;
		headerHeight = 0;
		headerWidth = 0;
		paddingValues = new int[4];
		headerView = null;
		initialized = false;
		// Created once here and handed to each adapter passed to setIndexedAdapter.
		adapterListener = new IndexedListSelectionListener(this);
		adapter = null;
		sectionMode = 0;
		sections = new LinkedHashMap();
		// Created now but attached only by clearSelection or createHeader, and detached again by
		// removeHeader.
		scrollListener = new IndexedListScrollListener(this);
		restoreSelection = true;

		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setClipChildren(false);
		setMinimumHeight(WidgetStyle.dpToPx(320));
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		setCacheColorHint(Color.TRANSPARENT);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.bottomMargin = 2;
		layoutParams.rightMargin = 2;
		layoutParams.topMargin = 2;
		layoutParams.leftMargin = 2;
	}

	/**
	 * Both title helpers cast to SectionHeaderView, so any other view type throws
	 * ClassCastException.
	 */
	private static void applyTitle(final View view, final String value) {
		((SectionHeaderView) view).setTitle(value);
	}

	public static void setTitleOnView(final View view, final String value) {
		((SectionHeaderView) view).setTitle(value);
	}

	/**
	 * Enters touch focus before selecting; with sections present the row is placed headerHeight
	 * pixels below the top so the floating header does not cover it.
	 */
	private void scrollToPosition(final int position) {
		requestFocusFromTouch();

		if (sections.size() <= 0) {
			setSelection(position);
		} else {
			setSelectionFromTop(position, headerHeight);
		}
	}

	public final void setDisabled(boolean disabled) {

	}

	public final void setRestoreSelection(boolean flag) {
		restoreSelection = flag;
	}

	public final void setFocusedState(boolean focused) {
	}

	@Override
	public final void setTouchable(boolean enabled) {

	}

	@Override
	public final void setSelectedIndex(int rowIndex) {
		super.setVisibility(rowIndex);
	}

	@Override
	public final void addView(View view, int hAlign, int vAlign, WidgetSlot slot) {

	}

	@Override
	public final void addViewAt(View view, int index, WidgetSlot slot) {

	}

	@Override
	public final void setNavigationListener(StripEventListener navListener) {

	}

	@Override
	public final void setWidgetListener(IndexSelectedCallback rowWidgetListener) {
		eventHandler = rowWidgetListener;
	}

	@Override
	public final void setSpacing(int spacing) {
		// An index must be below the item count, so it always names an existing row.
		if (spacing >= 0 && (null == adapter || spacing < adapter.getCount())) {
			// With no adapter set yet, any non-negative index passes; for example 5 scrolls to row
			// 5 and records it as selected.
			scrollToPosition(spacing);
			selectedPosition = spacing;
		}
	}

	@Override
	public final void setTitle2(String title) {

	}

	@Override
	public final void setDescription(String description) {

	}

	@Override
	public final void setEnabledState(boolean enable, boolean dim) {

	}

	/**
	 * Expects at least four entries in left, top, right, bottom order; a zero entry keeps the
	 * current margin, so a margin cannot be set back to zero here.
	 */
	@Override
	public final void setWeights(int[] weights) {
		if (0 != weights[0]) {
			layoutParams.leftMargin = weights[0];
		}

		if (0 != weights[1]) {
			layoutParams.topMargin = weights[1];
		}

		if (0 != weights[2]) {
			layoutParams.rightMargin = weights[2];
		}

		if (0 != weights[3]) {
			layoutParams.bottomMargin = weights[3];
		}
	}

	public final void setSectionMode(final int section) {
		sectionMode = section;
	}

	/**
	 * The argument goes through getPositionForSection, so it is treated as a row and matched to
	 * the nearest section start at or below it; null when no title is stored at that start, as
	 * with an empty map.
	 */
	public final String getSectionTitle(final int sectionTitle) {
		return (String) sections.get(getPositionForSection(sectionTitle));
	}

	/**
	 * True only when a section starts exactly at this row.
	 */
	public final boolean hasSection(final int position) {
		return sections.keySet().contains(position);
	}

	/**
	 * Chooses how to show the header for the given first visible row: state 0 hides it, state 1
	 * pins it at the top with the current title, and state 2, used when the next row starts a new
	 * section, moves it up by its overlap with the first child. A negative row or an empty map
	 * hides it at once.
	 */
	public final void updateHeader(final int position) {
		if (null != headerView) {
			if (position < 0 || sections.size() <= 0) {
				headerVisible = false;
				return;
			}

			int state = 0;
			// Looks one row ahead to detect whether the following row starts a section.
			final int beforePosition = position + 1;
			if (beforePosition >= 0 && 0 != getCount()) {
				final int sectionForPosition = getSectionForPosition(beforePosition);
				if (sectionForPosition != -1) {
					// counts sections until the matching one, then holds its
					// starting position
					int sectionTop = 0;
					// With keys 0, 5, 12 and section index 1 the loop leaves sectionTop at 5; an
					// index past the end would leave it at the key count.
					for (final Iterator iterator = sections.keySet().iterator(); iterator
							.hasNext();) {
						final int sec = (Integer) iterator.next();
						if (sectionTop == sectionForPosition) {
							sectionTop = sec;
							break;
						}

						sectionTop++;
					}

					if (sectionTop != -1 && beforePosition == sectionTop) {
						state = 2;
					} else {
						state = 1;
					}
				}
			}

			switch (state) {
			case 0:
				headerVisible = false;
				break;

			case 1:
				applyTitle(headerView, (String) sections
						.get(getPositionForSection(position)));
				// Lays the header out again only when an earlier state-2 push moved it.
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}

				headerVisible = true;
				break;

			case 2:
				final View child = getChildAt(0);
				if (null != child) {
					final int bottom = child.getBottom();
					final int viewHeight = headerView.getHeight();
					int top;
					// For example, a first child ending at 30 px with a 48 px header gives top
					// -18, sliding 18 px of the header above the list; once the child bottom
					// reaches 48 the header sits at 0.
					if (bottom < viewHeight) {
						top = bottom - viewHeight;
					} else {
						top = 0;
					}

					applyTitle(headerView, (String) sections
							.get(getPositionForSection(position)));
					if (headerView.getTop() != top) {
						headerView.layout(0, top, headerWidth, headerHeight
								+ top);
					}

					headerVisible = true;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void addSectionHeader(final String title, final int position) {
		// A repeated position replaces the title but keeps its original place in the order, as a
		// LinkedHashMap does on re-insertion.
		sections.put(position, title);
	}

	/**
	 * Copies values into the four-slot array, so at most four margins may be given.
	 */
	@Override
	public final void setMargins(int[] margins) {
		for (int i = 0; i < margins.length; i++) {
			paddingValues[i] = margins[i];
		}
	}

	/**
	 * Clearing sections also drops the header and detaches the scroll listener, then the item and
	 * focus listeners are released.
	 */
	@Override
	public final void cleanup() {
		clearSections();

		setOnItemClickListener(null);
		setOnItemSelectedListener(null);
		setOnFocusChangeListener(null);
		clearDisappearingChildren();
	}

	@Override
	public final void setBounds(int[] dim) {
	}

	@Override
	protected final void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);

		// Drawn after the rows so the header overlays them.
		if (headerVisible && null != headerView) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	/**
	 * Only records the item style returned by getItemStyle.
	 */
	@Override
	public final void removeWidget(WidgetStyle style) {
		itemStyle = style;
	}

	/**
	 * The current selector is saved before a styled one replaces it, so getDefaultSelector returns
	 * whatever selector the list had.
	 */
	@Override
	public final void clearSelection() {
		if (!initialized) {
			setLayoutParams(layoutParams);

			setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

			// set default selector
			defaultSelector = getSelector();

			// apply styling if present!
			if (null != selectorStyle) {
				setSelector(selectorStyle.createBackgroundDrawable());
			}

			setOnScrollListener(scrollListener);

			initialized = true;
		}
	}

	@Override
	public final View getFocusedView() {
		return this;
	}

	@Override
	public final View getContentView() {
		return null;
	}

	@Override
	public final void show() {
	}

	@Override
	public final void hide() {
	}

	@Override
	public final int[] getBounds() {
		return null;
	}

	@Override
	public final View[] getChildViews() {
		return null;
	}

	@Override
	public final int getChildCount2() {
		return selectedPosition;
	}

	public final void relayout() {
	}

	@Override
	public final void refresh2() {

	}

	/**
	 * Height is given in dp and converted to pixels.
	 */
	@Override
	public final void setDividers(int height, int color) {
		setDivider(new ColorDrawable(color));
		setDividerHeight(WidgetStyle.dpToPx(height));
	}

	/**
	 * Shifts section start rows by entry after inserting or removing rows. position is an index
	 * into the map order, not a row: entries at order index position + 1 and later move. With
	 * shiftAction 1 a positive entry is negated, and a non-positive entry becomes 0 so nothing
	 * moves. Example: keys 0, 5, 12, position 0, entry 3, action 0 give 0, 8, 15.
	 */
	public final void shiftSections(int position, int entry, int shiftAction) {
		if (sections.size() > 0) {
			if (shiftAction == 1) {
				entry = entry > 0 ? -entry : 0;
			}

			int spinnerPosition = 0;

			Set set = sections.entrySet();

			int size = set.size();

			if (size > 0) {
				// Entries are copied out before clearing so the map can be refilled in the same
				// order.
				Map.Entry[] sectionArray = new Map.Entry[size];
				set.toArray(sectionArray);
				sections.clear();
				for (size = spinnerPosition; size < sectionArray.length; size++) {
					if (size >= position + 1) {
						sections.put((Integer) sectionArray[size].getKey()
								+ entry, sectionArray[size].getValue());
					} else {
						sections.put(sectionArray[size].getKey(), sectionArray[size].getValue());
					}
				}
			}
		}
	}

	/**
	 * Only records the selector style; it is applied only if set before the first clearSelection.
	 */
	@Override
	public final void addWidget(WidgetStyle style) {
		selectorStyle = style;
	}

	public final void setColor(int rgb, int alpha) {

	}

	/**
	 * Takes the selected row from the index in the view's ItemTag tag.
	 */
	@Override
	public final void setFocusedItem(View view) {
		selectedPosition = ((ItemTag) view.getTag()).index;
	}

	/**
	 * Applied when createHeader or createItemView builds a view, so it must be set before those
	 * calls.
	 */
	@Override
	public final void setTopStyle(WidgetStyle style) {
		headerStyle = style;
	}

	public final void applyDividerStyle(WidgetStyle style) {
		dividerStyle = style;
	}

	/**
	 * Only records the footer style returned by getFooterStyle.
	 */
	@Override
	public final void insertWidget(WidgetStyle style) {
		footerStyle = style;
	}

	/**
	 * Compares the argument with section start rows and returns the largest start not above it,
	 * stopping at the first larger key. With keys 0, 5, 12: 7 gives 5, 12 gives 12, 3 gives 0; an
	 * empty map gives 0.
	 */
	@Override
	public final int getPositionForSection(int section) {
		int position = 0;

		for (final Iterator iterator = sections.keySet().iterator(); iterator
				.hasNext();) {
			final int key = (Integer) iterator.next();
			if (section == key) {
				position = key;
				break;
			}
			if (section < key) {
				break;
			}
			position = key;
		}

		return position;
	}

	/**
	 * Returns the index, in key order, of the section whose range holds the row: keys 0, 5, 12
	 * give 0 for rows 0 to 4, 1 for 5 to 11 and 2 for 12 and up. A row before the first key gives
	 * -1 and an empty map gives 0.
	 */
	@Override
	public final int getSectionForPosition(int position) {
		int section = -1;
		int sprinnter = 0;
		Set set = sections.keySet();
		int size = set.size();

		if (size > 0) {
			Integer[] sectionArray = new Integer[size];
			set.toArray(sectionArray);

			while (sprinnter < sectionArray.length - 1) {
				if (position >= sectionArray[sprinnter]
						&& position < sectionArray[sprinnter + 1]) {
					section = sprinnter;
					return section;
				}

				sprinnter++;
			}

			// The last section has no upper bound.
			if (position >= sectionArray[sprinnter]) {
				section = sprinnter;
				return section;
			}
		} else {
			section = 0;
		}

		return section;
	}

	@Override
	public final Object[] getSections() {
		return null;
	}

	public final WidgetStyle getSelectorStyle() {
		return selectorStyle;
	}

	public final WidgetStyle getDividerStyle() {
		return dividerStyle;
	}

	public final Drawable getDefaultSelector() {
		return defaultSelector;
	}

	public final WidgetStyle getFooterStyle() {
		return footerStyle;
	}

	/**
	 * Also removes the header, so createHeader must run again before a header can show.
	 */
	public final void clearSections() {
		if (null != sections) {
			sections.clear();
		}

		removeHeader();
	}

	/**
	 * Builds the header with the current headerStyle, zeroes the fading edge length and attaches
	 * the scroll listener.
	 */
	public final void createHeader() {
		headerView = new SectionHeaderView(this, KonyMain.getAppContext());
		((SectionHeaderView) headerView).applyStyle(headerStyle);

		if (null != headerView)
			setFadingEdgeLength(0);

		setOnScrollListener(scrollListener);
	}

	public final WidgetStyle getItemStyle() {
		return itemStyle;
	}

	/**
	 * Detaching the scroll listener also removes the one clearSelection attached.
	 */
	public final void removeHeader() {
		headerView = null;
		setOnScrollListener(null);
	}

	public final int getSectionCount() {
		return null != sections ? sections.size() : 0;
	}

	/**
	 * Builds a separate header-styled view each call, independent of the floating header.
	 */
	public final View createItemView() {
		SectionHeaderView item = new SectionHeaderView(this, KonyMain.getAppContext());
		item.applyStyle(headerStyle);

		return item;
	}

	/**
	 * Scrolls back to the last selection on each attach unless restoreSelection was cleared.
	 */
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (restoreSelection && selectedPosition >= 0) {
			scrollToPosition(selectedPosition);
		}
	}

	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (headerView != null) {
			// Reset to the top first; updateHeader may then move it up at a section boundary.
			headerView.layout(0, 0, headerWidth, headerHeight);
			if (sectionMode <= 0) {
				updateHeader(getFirstVisiblePosition());
			}
		}
	}

	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (null != headerView) {
			// Measured with the list's own specs; the results feed onLayout, updateHeader and
			// scrollToPosition.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	public final void refresh() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Focusable-in-touch-mode is enabled only around requestFocus so focus can be taken in touch
	 * mode without keeping that setting.
	 */
	@Override
	public final void setFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void setMode(int mode) {

	}

	/**
	 * The argument must be an IndexedAdapter; its listener is set before setAdapter. An existing
	 * header is hidden when sectionMode is above zero, so the header must already exist for that
	 * to apply.
	 */
	public final void setIndexedAdapter(Object rowSource) {
		adapter = (IndexedAdapter) rowSource;
		adapter.setListener(adapterListener);

		if (sectionMode > 0 && null != headerView) {
			headerView.setVisibility(View.GONE);
		}

		this.setAdapter(adapter);
	}

	@Override
	public final void setVisibleFlag(boolean visible) {

	}
}
