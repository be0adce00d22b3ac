/*
 * Segment widget that shows pages in a ViewPager, with an optional row of indicator dots below
 * them. Setters store skins, margins, padding and images, and onStart adds the pager and bar once.
 * Page changes made by code set programmaticChange so PageChangeListener does not report them as
 * settled pages. Selection state is shared with the PagerAdapterBase. The number of dots comes
 * from the display width, the dot drawable widths and maxIndicators.
 */
package app.animation;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.SegmentListView;
import com.solvavo.api.ui.WidgetStyle;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class RecyclerListView extends LinearLayout implements SegmentListView, BrowserSizeProvider,ListViewHost {
    private static final int indicatorPadding = WidgetStyle.dpToPx(5);
    public static final int[] stateEnabled = new int []{android.R.attr.state_enabled};
    public static final int[] statePressed = new int []{android.R.attr.state_pressed};
    public static final int[] stateFocused = new int []{android.R.attr.state_focused};
    public static final int[] stateSelected = new int []{android.R.attr.state_selected};
    boolean selectable;
    private int mode;
    boolean matchHeight;
    /**
     * Set by onStart after the pager is added; setIndicatorEnabled checks it to know whether the
     * bar can be added immediately.
     */
    private boolean laidOut;
    private TouchListener touchListener;
    private WidgetStyle normalSkin, pressedSkin, focusedSkin, disabledSkin;
    private IndexMapper hitTester;
    private Rect padding;
    ViewPager pager;
    PagerAdapterBase adapter;
    private Context context;
    private PageChangeListener pageChangeListener;
    private IndicatorClickListener indicatorClickListener;
    String leftImage, rightImage;
    /**
     * Used as this widget's own layout params. InterceptViewPager reads its height mode, and its
     * margins reduce the width available for dots.
     */
    LinearLayout.LayoutParams pagerParams;
    /**
     * Height 0 with weight 1, so the pager fills whatever space the indicator bar leaves.
     */
    private LinearLayout.LayoutParams pagerLayout;
    Drawable activeIndicator, inactiveIndicator;
    LinearLayout indicatorBar;
    int indicatorCount;
    /**
     * Defaults to 0, which caps the dot count at 0 until setMaxIndicators sets it.
     */
    private int maxIndicators;
    View selectedView;
    /**
     * Updated by PageChangeListener.onPageSelected; it picks which dot is active.
     */
    int currentPage;
    RowEventListener itemListener;
    com.solvavo.api.ui.PageSettleListener pageListener;
    /**
     * Cleared by the next idle state or by a touch drag.
     */
    boolean programmaticChange;
    
    public RecyclerListView(Context context, boolean matchParentHeight) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        // The pager is not attached here; onStart adds it.
        pager = new InterceptViewPager(this,context, context);
        pageChangeListener = new PageChangeListener(this);
        pager.setOnPageChangeListener(pageChangeListener);
        pagerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                matchParentHeight?LayoutParams.MATCH_PARENT:LayoutParams.WRAP_CONTENT);
        matchHeight = matchParentHeight;
        pagerLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0, 1);
        KonyMain ctx = KonyMain.getActContext();
        activeIndicator = ctx.getBundledDrawable("page_indicator_active.png");
        inactiveIndicator = ctx.getBundledDrawable("page_indicator_inactive.png");
    }

    /**
     * Tags continue from the bar's current child count, so each dot's tag equals its index and
     * IndicatorClickListener can use it as a page number. The content description counts within
     * this batch only.
     */
    private void addIndicators(int count) {
        int currentCount = indicatorBar.getChildCount();
        for(int i=0;i<count;i++){
            final ImageView indicator = new ImageView(context);
            indicator.setImageDrawable(inactiveIndicator);
            indicator.setPadding(indicatorPadding, 0, indicatorPadding, 0);
            indicator.setTag(currentCount++);
            indicator.setOnClickListener(indicatorClickListener);
            indicator.setContentDescription((i+1) + " slash " + count);
            final LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            indicatorBar.addView(indicator,indicatorParams);
        }
    }

    /**
     * Grows by appending dots or shrinks by removing them from the end; if more should go than
     * exist, the bar is emptied.
     */
    private void updateIndicators() {
        int currentCount = indicatorCount;
        int newCount = computeIndicatorCount();
        if(newCount != currentCount){
            if(newCount > currentCount)
                addIndicators(newCount - currentCount);
            else if(newCount < currentCount){
                int diff = currentCount - newCount;
                int childCount = indicatorBar.getChildCount();
                if(diff <= childCount)
                    indicatorBar.removeViews(childCount-diff, diff);
                else
                    indicatorBar.removeViews(0, childCount);
            }
            indicatorCount = newCount;
        }
    }

    /**
     * Example: width 1080 px, no margins or padding, inactive dot 20 px, active dot 40 px and
     * indicatorPadding 15 px give 1080 / 50 = 21 slots. The width ratio 2 removes 2, leaving 19,
     * and then the cap to maxIndicators applies.
     */
    private int computeIndicatorCount() {
        float diffSum = 0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float activeWidth = activeIndicator.getIntrinsicWidth();
        float inactiveWidth = inactiveIndicator.getIntrinsicWidth();
        int parentWidth = metrics.widthPixels;
        // Starts from the full display width, not this view's measured width.
        int paddingSum =  (int) (parentWidth - (pagerParams.leftMargin + pagerParams.rightMargin + ((padding != null)?(padding.left+padding.right):0)));
        float indicatorWidth = inactiveWidth+indicatorPadding*2;
        int indicatorCount =  (int) (paddingSum/indicatorWidth);
        // A ratio below 2 removes nothing.
        diffSum = activeWidth/inactiveWidth;
        int diff = (int) Math.floor(diffSum);
        if(diff > 1)
            indicatorCount = indicatorCount - diff;
        if(indicatorCount > maxIndicators)
            indicatorCount = maxIndicators; 
        return indicatorCount;
    }

    @Override
    public final void attachView(View newChild) {
        
    }

    @Override
    public final void detachView(View detachedChild) {
        
        
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final View getContentView() {
        return this;
    }


    @Override
    public final long getDefaultHeight() {
        return ConfigReader.getLong("SegUIHeight");
    }

    @Override
    public final long getDefaultWidth() {
        return ConfigReader.getLong("SegUIWidth");
    }


    @Override
    public final int getMode() {
        return mode;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void hide() {
        
    }

    @Override
    public final void refresh() {
        
    }

    @Override
    public final void setSize(int width, int height) {
        
    }

    @Override
    public final void setSelectable(boolean value) {
        // The adapter keeps its own copy of selectable, so both are updated; turning it off also
        // unhighlights the current view.
        selectable = value;
        if(adapter != null)
            adapter.selectable = value;
        if(!value && selectedView != null){
            selectedView.setSelected(false);
            selectedView = null;
        }
    }

    @Override
    public final void setFifthWidget(WidgetStyle style) {
        normalSkin = style;
    }

    public final WidgetStyle getNormalSkin(){
        return normalSkin;
    }
    
    @Override
    public final void setFirstWidget(WidgetStyle style) {
        Drawable background = null;
        if(style != null)
            background = style.getStyledBackground(true);
        setBackgroundDrawable(background);
    }

    @Override
    public final void setFocus() {
    }

    @Override
    public final void setFourthWidget(WidgetStyle style) {
        pressedSkin = style;
    }

    public final WidgetStyle getPressedSkin(){
        return pressedSkin;
    }
    public final WidgetStyle getFocusedSkin(){
        return focusedSkin;
    }
    public final WidgetStyle getDisabledSkin(){
        return disabledSkin;
    }
    @Override
    public final void setSecondWidget(WidgetStyle style) {
        focusedSkin = style;
    }

    @Override
    public final void setThirdWidget(WidgetStyle style) {
        disabledSkin = style;
        
    }

    @Override
    public final void setHeight(int value) {
        // Replaces this widget's layout params, so any margins set by setSelectedPosition are
        // applied as well.
        pagerParams.height = value;
        setLayoutParams(pagerParams);
    }

    @Override
    public final void setMode(int value) {
        mode = value;
    }

    @Override
    public final void setTouchMode(int value) {
        // Passes the value straight to setVisibility, so it must be a View visibility constant.
        super.setVisibility(value);
    }

    @Override
    public final void setIndexMap(LinkedHashMap selectedItems) {
        // Only in mode 1: the first entry in insertion order supplies the selected index, and its
        // value must be an Integer.
        if(adapter != null && selectedItems != null && !selectedItems.isEmpty() && mode == 1){
            Iterator keys = selectedItems.keySet().iterator();
            if(keys.hasNext()) {
                adapter.selectedIndex = (Integer) selectedItems.get(keys.next());
            }
        }
    }

    @Override
    public final void setDataSource(TouchListener dataSource) {
        touchListener = dataSource;
    }
    
    /**
     * Any highlighted view from the previous adapter is forgotten before the swap.
     */
    public final void setPagerAdapter(final PagerAdapterBase adapter) {
        selectedView = null;
        this.adapter = adapter;
        pager.setAdapter(adapter);
    }

    @Override
    public final void setRowEventListener(RowEventListener itemListener) {
        this.itemListener = itemListener; 
    }

    public final void setHitTester(IndexMapper mapper) {
        hitTester = mapper;
    }

    @Override
    public final void setFontName(String image) {
        leftImage = image;
        if(adapter != null)
            adapter.setLeftImage(leftImage);
    }

    @Override
    public final void setFontStyle(String image) {
        rightImage = image;
        if(adapter != null)
            adapter.setRightImage(rightImage);
        
    }
    public final void setPageListener( com.solvavo.api.ui.PageSettleListener listener) {
        pageListener = listener;
    }

    /**
     * The order is left, top, right, bottom. The margins take effect the next time the params are
     * applied, in onStart or setHeight, and computeIndicatorCount already uses them.
     */
    @Override
    public final void setSelectedPosition(int[] value) {
        pagerParams.leftMargin = value[0];
        pagerParams.topMargin = value[1];
        pagerParams.rightMargin = value[2];
        pagerParams.bottomMargin = value[3];
    }

    /**
     * hitTester maps the point to a page, with -1 meaning no hit; nothing happens without a
     * hitTester. When selectable is set, adapter must be set too.
     */
    @Override
    public final void scrollToItemAt(int x, int y) {
        if(hitTester != null){
            int position = hitTester.mapIndex(x, y);
            if(position != -1) {
                if(selectable)
                    adapter.selectedIndex = position;
                if(position != pager.getCurrentItem()){
                    // Marks the animated change so the idle state that ends it is not reported to
                    // pageListener.
                    programmaticChange = true;
                    pager.setCurrentItem(position,true);
                }
            }
        }
        
    }
    @Override
    public final void moveToItemAt(int x, int y) {
        scrollToItemAt(x, y);
    }
    /**
     * The bar is built once and added now only if onStart has already run; otherwise onStart adds
     * it. Disabling drops the bar, so enabling again rebuilds the dots from scratch.
     */
    public final void setIndicatorEnabled(boolean value) {
        if(value){
            if(indicatorBar == null){
                indicatorClickListener = new IndicatorClickListener(this);
                indicatorBar = new LinearLayout(context);
                indicatorBar.setGravity(Gravity.CENTER);
                LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                indicatorBar.setLayoutParams(param);
                int indicatorBarPadding = WidgetStyle.dpToPx(2);
                indicatorBar.setPadding(0,indicatorBarPadding, 0, indicatorBarPadding);
                indicatorCount = computeIndicatorCount();
                addIndicators(indicatorCount);
                if(currentPage < indicatorCount){
                    ((ImageView)indicatorBar.getChildAt(currentPage)).setImageDrawable(activeIndicator);
                }
                if(laidOut){
                    if(indicatorBar != null)
                        addView(indicatorBar);
                }
            }
        }
        else{
            if(indicatorBar != null)
                removeView(indicatorBar);
            indicatorBar = null;
            indicatorClickListener = null;
        }
    }
    @Override
    public final void setScrollPosition(int[] value){
        // Stored as padding, applied in onStart and subtracted from the width in
        // computeIndicatorCount.
        padding = new Rect(value[0], value[1], value[2], value[3]);
        
    }
    public final void setActiveIndicatorImage(String image){
        // Null restores the bundled default image.
        if(image == null)
            image = "page_indicator_active.png";
        KonyMain ctx = KonyMain.getActContext();
        activeIndicator = ctx.getBundledDrawable(image);
        if(indicatorBar != null){
            // The dot count is recomputed because dot widths feed computeIndicatorCount; then the
            // current page's dot is repainted.
            updateIndicators();
            if(currentPage < indicatorBar.getChildCount())
                ((ImageView)indicatorBar.getChildAt(currentPage)).setImageDrawable(activeIndicator);
        }
    }
    
    public final void setInactiveIndicatorImage(String image){
        if(image == null)
            image = "page_indicator_inactive.png";
        KonyMain ctx = KonyMain.getActContext();
        inactiveIndicator = ctx.getBundledDrawable(image);
        if(indicatorBar != null){
            updateIndicators();
            // Repaints every dot except the current page's, which keeps the active image.
            for(int i=0;i<indicatorCount;i++){
                if(i != currentPage)
                    ((ImageView)indicatorBar.getChildAt(i)).setImageDrawable(inactiveIndicator);
            }
        }
    }

    @Override
    public final void cleanup() {
        touchListener = null;
        
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // touchListener sees every event before normal dispatch, and the return value comes only
        // from super.
        if(touchListener != null)
            touchListener.handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public final void onStart() {
        // Runs its setup once: params and padding are applied, then the pager is added first and
        // the bar after it, so the dots sit below the pages.
        if(!laidOut) {
            setLayoutParams(pagerParams);
            if(padding != null)
                setPadding(padding.left, padding.top, padding.right, padding.bottom);
            addView(pager,pagerLayout);
            if(indicatorBar != null)
                addView(indicatorBar);
            laidOut = true;
        }
    }
    @Override
    public final void setBackgroundWidget(WidgetStyle s) {
    }
    /**
     * Applies the new cap at once if the bar exists and marks the current page's dot active.
     */
    public final void setMaxIndicators(int count) {
        maxIndicators = count;
            if(indicatorBar != null){
                updateIndicators();
                if(currentPage < indicatorCount){
                    ((ImageView)indicatorBar.getChildAt(currentPage)).setImageDrawable(activeIndicator);
                }
            }
        
    }
    public final int getCurrentPage(){
        return currentPage;
    }
    /**
     * Negative positions become 0; the jump is not animated and is marked programmatic so no page
     * callback fires. A jump sends no idle event, so the mark is cleared after it.
     */
    public final void setCurrentPage(int position) {
        if(position < 0)
            position = 0;
        if(pager.getCurrentItem() != position){
            programmaticChange = true;
            pager.setCurrentItem(position, false);
            programmaticChange = false;
        }
    }

    /**
     * Clears the dots and resets the counters; the pager and its adapter are left as they are.
     */
    public final void removeAll() {
       if(indicatorBar != null)
           indicatorBar.removeAllViews();
       indicatorCount = 0;
       currentPage = 0;
    }

    /**
     * Same as scrollToItemAt, with the page given directly.
     */
    public final void scrollToPosition(int position) {
        if(position != -1){
            if(selectable)
                adapter.selectedIndex = position;
            if(position != pager.getCurrentItem()){
                programmaticChange = true;
                pager.setCurrentItem(position,true);
            }
        }
    }

    @Override
    public final void show() {
        
    }
    
}
