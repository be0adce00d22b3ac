/*
 * A grid-based list widget that keeps the segment's selection index, skins, margins and touch
 * forwarding. The adapter reports clicks through notifyItemClicked, which records the index and
 * forwards the event to the RowEventListener. The constructor builds layout params, onStart
 * applies them once, and setHeight and setSelectedPosition change them afterwards. scrollToItemAt
 * maps a (row, column) pair through the IndexMapper to a selection, which onAttachedToWindow
 * restores when restoreSelection is true. Many of the interface methods do nothing.
 */
package app.animation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.api.ui.GridViewBase;
import com.solvavo.api.ui.HasSelectedIndex;
import com.solvavo.api.ui.WidgetStyle;

import java.util.LinkedHashMap;

public final class SegmentWidget extends GridViewBase implements HasSelectedIndex, SegmentView, ListViewHost {
  private WidgetStyle skinFocused;
  private WidgetStyle skinDisabled;
  private WidgetStyle skinPressed;
  private RowEventListener selectionListener;
  private TouchListener touchListener;
  LinearLayout.LayoutParams layoutParams;
  private int[] padding;
  private boolean restoreSelection;
  private int selectedIndex;
  private IndexMapper selectionResolver;
  private BaseAdapter itemAdapter;
  private boolean layoutApplied;
  private WidgetStyle skinSelected;

  public SegmentWidget(Context context, boolean expand)
  {
    super(context);
    // -1 means no selection; onAttachedToWindow only restores indices of 0 or more.
    this.selectedIndex = -1;
    this.padding = new int[4];
    this.layoutApplied = false;
    this.restoreSelection = true;
    // -1 is MATCH_PARENT, so an expanding widget fills its parent both ways; otherwise it is full
    // width and 160dp tall.
    if (expand)
      this.layoutParams = new LinearLayout.LayoutParams(-1, -1);
    else
      this.layoutParams = new LinearLayout.LayoutParams(-1, WidgetStyle.dpToPx(160));
  }

  public final void attachAdapter(BaseAdapter adapter) {
    this.itemAdapter = adapter;
    super.setAdapter(adapter);
  }

  @Override
  public final int getCount() {
    // Counts come from the adapter passed to attachAdapter and are 0 before one is attached.
    return this.itemAdapter != null ? this.itemAdapter.getCount() : 0;
  }

  public final WidgetStyle getSkinDisabled()
  {
    return this.skinDisabled;
  }

  public final WidgetStyle getSkinFocused()
  {
    return this.skinFocused;
  }

  public final WidgetStyle getSkinPressed()
  {
    return this.skinPressed;
  }

  @Override
  protected final void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Reselects the saved index after the view is attached again, unless setSelectable turned
    // restoring off.
    if ((this.restoreSelection) && (this.selectedIndex >= 0)) {
      int index = this.selectedIndex;
      requestFocusFromTouch();
      setSelection(index, false);
    }
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event)
  {
    // The touch listener sees every intercepted event, but the intercept decision is still left to
    // the superclass.
    if (this.touchListener != null) {
      this.touchListener.handleTouch(event);
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public final void setRowEventListener(RowEventListener listener)
  {
    this.selectionListener = listener;
  }

  public final void setSelectionResolver(IndexMapper selectionResolver) {
    this.selectionResolver = selectionResolver;
  }

  @Override
  public final void setFocus() {
  }

  @Override
  public final void attachView(View view) {
    // The attached view's tag must be a CellTag; its itemIndex becomes the selected index.
    this.selectedIndex = ((CellTag)view.getTag()).itemIndex;
  }

  @Override
  public final void detachView(View view) {
  }

  @Override
  public final int getMode() {
    return 0;
  }

  @Override
  public final void setMode(int mode) {
  }

  @Override
  public final void setFirstWidget(WidgetStyle skin)
  {
    // This skin becomes the widget's own background, and a null skin removes it.
    if (skin != null)
      super.setBackgroundDrawable(skin.createBackgroundDrawable());
    else
      super.setBackgroundDrawable(null);
  }

  @Override
  public final void setFifthWidget(WidgetStyle skin)
  {
    this.skinSelected = skin;
  }

  @Override
  public final void setSecondWidget(WidgetStyle skin)
  {
    this.skinFocused = skin;
  }

  @Override
  public final void setFourthWidget(WidgetStyle skin)
  {
    this.skinPressed = skin;
  }

  @Override
  public final void setBackgroundWidget(WidgetStyle skin)
  {
  }

  @Override
  public final void setThirdWidget(WidgetStyle skin)
  {
    this.skinDisabled = skin;
  }

  @Override
  public final void setDataSource(TouchListener listener)
  {
    this.touchListener = listener;
  }

  @Override
  public final View getView() {
    return this;
  }
  @Override
  public final void setFontName(String keyboard) {
  }
  @Override
  public final void setFontStyle(String text) {
  }
  @Override
  public final void setTouchMode(int visibility) {
    // The int argument is passed straight to setVisibility.
    super.setVisibility(visibility);
  }

  @Override
  public final void scrollToItemAt(int row, int column)
  {
    // Without a resolver the selection is cleared and nothing scrolls. With one that maps (1, 2)
    // to 5, selectedIndex becomes 5 and setSelection(5, true) runs.
    if (this.selectionResolver == null) {
      this.selectedIndex = -1;
      return;
    }
    this.selectedIndex = this.selectionResolver.mapIndex(row, column);
    setSelection(this.selectedIndex, true);
  }

  @Override
  public final void moveToItemAt(int flatIndex, int itemIndex)
  {
    scrollToItemAt(flatIndex, itemIndex);
  }

  @Override
  public final void setSize(int row, int column)
  {
  }
  @Override
  public final void setSelectable(boolean restoreSelection) {
    this.restoreSelection = restoreSelection;
  }

  public final void notifyItemClicked(int group, int child, int itemIndex, boolean isClick){
    // The index is stored before the listener runs; the listener gets the group, the child and the
    // click state, but not the index.
    this.selectedIndex = itemIndex;
    if (this.selectionListener != null)
      this.selectionListener.onItemClick(group, child, isClick);
  }

  @Override
  public final void show()
  {
  }

  @Override
  public final void hide()
  {
  }

  @Override
  public final void setIndexMap(LinkedHashMap values)
  {
  }

  @Override
  public final void setSelectedPosition(int[] padding)
  {
    // The array is read as left, top, right and bottom and needs at least four entries. The
    // margins change the shared params object, which onStart or setHeight applies.
    this.layoutParams.leftMargin = padding[0];
    this.layoutParams.topMargin = padding[1];
    this.layoutParams.rightMargin = padding[2];
    this.layoutParams.bottomMargin = padding[3];
  }

  @Override
  public final void setScrollPosition(int[] margin)
  { 
    // margin must have at most four entries, because the padding array has four.
    for (int i = 0; i < margin.length; i++)
      this.padding[i] = margin[i];
  }
  @Override
  public final void onStart() {
    // The guard applies the params only on the first onStart, so later calls do not reset them.
    if (!this.layoutApplied) {
      super.setLayoutParams(this.layoutParams);
      this.layoutApplied = true;
    }
  }

  @Override
  public final long getDefaultWidth() {
    // Default sizes come from the configuration keys SegUIWidth and SegUIHeight.
    return ConfigReader.getLong("SegUIWidth");
  }

  @Override
  public final long getDefaultHeight() {
    return ConfigReader.getLong("SegUIHeight");
  }

  @Override
  public final void setHeight(int height) {
    // The height is written into the shared params now and reapplied by LayoutParamsUpdater once
    // the posted runnable runs.
    this.layoutParams.height = height;
    super.post(new LayoutParamsUpdater(this));
  }

  @Override
  public final void cleanup()
  {
    // Dropping the touch listener stops onInterceptTouchEvent from forwarding any more events.
    this.touchListener = null;
    super.clearDisappearingChildren();
  }

  @Override
  public final View getContentView()
  {
    return this;
  }
  @Override
  public final void refresh() {
  }

  @Override
  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  static
  {
    int[] selectedState = new int[1]; selectedState[0] = android.R.attr.state_selected;
    int[] enabledState = new int[1]; enabledState[0] = android.R.attr.state_enabled;
    int[] pressedState = new int[1]; pressedState[0] = android.R.attr.state_pressed;
    int[] focusedState = new int[1]; focusedState[0] = android.R.attr.state_focused;
  }

  public final WidgetStyle getSkinSelected() {
    return this.skinSelected;
  }
}
