package com.solvavo.api.ui;

import android.view.View;

import app.animation.RowEventListener;
import app.animation.TouchListener;

import java.util.LinkedHashMap;

/**
 * Segment list view as its widget drives it (RecyclerListView, SegmentContainer): rows attached
 * and detached, the six skins, selection labels, margins and padding, the row listener and the
 * selection. CHECKED and UNCHECKED are the checked and unchecked tags of a row's selection view.
 */
public interface SegmentListView {
	/**
	 * Boolean.valueOf gives the shared TRUE and FALSE instances, so tags can be compared by
	 * reference.
	 */
	Boolean CHECKED = Boolean.valueOf(true);
	Boolean UNCHECKED = Boolean.valueOf(false);

	void attachView(View view);

	void detachView(View view);

	void setMode(int mode);

	int getMode();

	View getView();

	View getContentView();

	void setFirstWidget(WidgetStyle style);

	void setSecondWidget(WidgetStyle style);

	void setThirdWidget(WidgetStyle style);

	void setFourthWidget(WidgetStyle style);

	void setFifthWidget(WidgetStyle style);

	void setBackgroundWidget(WidgetStyle style);

	void setDataSource(TouchListener listener);

	void setIndexMap(LinkedHashMap map);

	void setRowEventListener(RowEventListener listener);

	void setFontName(String name);

	void setFontStyle(String name);

	void setScrollPosition(int[] padding);

	void setSelectedPosition(int[] margins);

	void setTouchMode(int visibility);

	void setFocus();

	void setSize(int width, int height);

	/**
	 * section and row address an item within its section.
	 */
	void scrollToItemAt(int section, int row);

	void moveToItemAt(int section, int row);

	void setHeight(int height);

	void setSelectable(boolean selectable);

	void refresh();

	void cleanup();

	void onStart();
}
