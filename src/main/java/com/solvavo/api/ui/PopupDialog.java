/*
 * A PopupWindow subclass that builds a dialog-like panel and places it on screen next to an anchor
 * view. The panel is a RelativeLayout holding a title bar, a top bar, a scrollable content area
 * and a bottom bar. Callers set it up through setters such as setParent, setGravity,
 * setLayoutMode, setPadding, setBackgroundConfig and setWidthRatio, and then call show. show
 * applies padding and background, runs layoutPopup to compute posX, posY, popupWidth and
 * popupHeight, shows the window at the origin and then moves it with update. On SDK 23 and above,
 * both overridden update methods also run updateWindowLayout, which moves rootLayout into its own
 * WindowManager window with the dim and focus flags, and dismiss removes that window as well.
 * Screen size and the main view come from the KonyMain activity context.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.solvavo.android.KonyMain;

public final class PopupDialog extends PopupWindow {

    /**
     * Read together with keepFocus to pick the base window flags in show and applyWindowFlags: 34
     * is used only when dimBehind is true and keepFocus is false, otherwise 2.
     */
    private boolean dimBehind;
    /**
     * Built by setBackgroundConfig, possibly as a border layered under the fill; applyBackground
     * sets it on rootLayout only when it is non-null.
     */
    private Drawable background;
    private String title;
    private RelativeLayout rootLayout;
    /**
     * Vertical holder for caller content. It sits inside scrollView in scroll mode and directly in
     * rootLayout otherwise, and setScrollContent can replace it.
     */
    private LinearLayout contentContainer;
    LinearLayout topBar;
    LinearLayout bottomBar;
    private LinearLayout titleBar;
    private Context context;

    private TextView titleText;
    private ProgressBar progressBar;

    /**
     * View the popup is placed against. layoutPopup reads its screen location and measured size,
     * so it must be set, for example through setParent, before show or any refresh.
     */
    View anchorView;
    BackPressListener showListener;
    PopupDismissCallback dismissCallback;
    boolean notFocusableFlag;
    /**
     * Fraction of the display width; updateWidth turns it into minWidth, e.g. 0.8 on a 1080-pixel
     * display gives 864.
     */
    private float widthRatio;
    private WidgetStyle backgroundConfig;
    /**
     * Zero means no width limit: layoutPopup then measures the content with an unspecified width.
     */
    private int minWidth;

    /**
     * One of the POPGRAVITY values. The default -1 matches no case in layoutPopup, which then
     * leaves posX and posY at their previous values.
     */
    private int gravity;
    /**
     * Soft input mode passed to setSoftInputMode in show; layoutPopup also uses it to decide how
     * the window height is set.
     */
    private int layoutMode;
    public KonyScrollView scrollView;
    private int popupWidth;
    /**
     * -1 means no fixed height; any other value replaces the measured height in layoutPopup.
     */
    private int fixedHeight;
    private int popupHeight;
    private Rect padding;
    private boolean scrollMode;
    /**
     * Screen position computed by layoutPopup and passed to update; like popupWidth and
     * popupHeight, these are only meaningful after a layoutPopup call.
     */
    private int posX, posY;
    private float dimAmount;
    private RelativeLayout.LayoutParams contentLayoutParams;
    /**
     * Set when the computed top edge already lay inside the screen. After the constructor it is
     * only ever set to true, and it enables the pan-mode height trimming in layoutPopup.
     */
    private boolean positionAdjusted;
    /**
     * Used in place of PopupWindow focus on SDK 23 and above, where setFocusable only stores it
     * for applyWindowFlags.
     */
    private boolean focusable;
    private OnDismissListener dismissHandler;
    /**
     * Time in milliseconds at which show last displayed the popup.
     */
    long showTime;
    boolean keepFocus;
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Lets PopupPreDrawListener keep at most one PreDrawIdleHandler pending; the handler clears it
     * when it runs.
     */
    boolean idleHandlerQueued;
    /**
     * Own visibility flag. It starts true, so isShowing defers to PopupWindow until dismiss sets
     * it to false.
     */
    private boolean showing;
    /**
     * True when the anchor is the activity's main view; centring, height clamping and focus
     * handling differ in that case.
     */
    private boolean parentIsActivity;
    private boolean useRealSize;
    /**
     * Style ids stored by setAnimationType; see there for which type fills which field.
     */
    private int outAnimationStyle;
    private int inAnimationStyle;

    private boolean fullScreen;

    /**
     * Values for the type argument of setAnimationType.
     */
    public static int ANIM_TYPE_IN = 1;
    public static int ANIM_TYPE_OUT = 2;

    // View ids used for the relative layout rules of the popup sections
    private static final int ID_TITLE_BAR = 1;
    private static final int ID_TOP_BAR = 3;
    private static final int ID_BOTTOM_BAR = 4;
    private static final int ID_SCROLL_VIEW = 5;

    // Placement of the popup relative to its anchor view
    private static final int POPGRAVITY_CENTER = 1;
    private static final int POPGRAVITY_RIGHT_TOP = 3;
    private static final int POPGRAVITY_DISPLAY_CENTER = 5;
    private static final int POPGRAVITY_LEFT_BOTTOM = 7;
    private static final int POPGRAVITY_RIGHT_BOTTOM = 9;
    private static final int POPGRAVITY_UP = 10;
    private static final int POPGRAVITY_LEFT_TOP = 11;

    /**
     * Builds the view tree once. rootLayout holds the title bar, top bar, scroll view and bottom
     * bar, and relative rules stack the scroll view between the top bar and the bottom bar, which
     * is pinned to the bottom. Defaults are 25% dim, no fixed height, no gravity, resize soft
     * input mode and scroll mode on.
     */
    public PopupDialog(final Context context) {
        super(context);
        this.context = context;
        scrollView = null;
        positionAdjusted = false;
        focusable = true;
        fixedHeight = -1;
        title = null;
        // Registered as the OnDismissListener below; dismiss also calls it directly on SDK levels
        // below 23.
        dismissHandler = new PopupDismissListener(this);
        dimAmount = 0.25f;
        padding = new Rect(0, 0, 0, 0);
        gravity = -1;
        layoutMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        showTime = 0;
        keepFocus = false;
        minWidth = 0;
        preDrawListener = new PopupPreDrawListener(this);
        showing = true;
        fullScreen = false;
        scrollMode = true;
        // A width of 0 makes the window use the width given to setWidth, which updateWidth derives
        // from widthRatio.
        setWindowLayoutMode(0, -2);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setClippingEnabled(true);

        // This one rootLayout is the content view, the view moved into its own window on SDK 23+,
        // and the view removed on dismiss.
        rootLayout = new PopupLayout(this, this.context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT));

        titleBar = new LinearLayout(this.context);
        titleBar.setBackgroundColor(Color.GRAY);
        titleBar.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBar.setLayoutParams(titleBarParams);
        // The ids let the relative rules below and the findViewById calls in layoutPopup locate
        // each section.
        titleBar.setId(ID_TITLE_BAR);

        titleText = new TextView(this.context);
        // Stays hidden until setTitle receives a non-null title.
        titleText.setVisibility(View.GONE);
        titleText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextParams.topMargin = WidgetStyle.dpToPx(5);
        titleTextParams.bottomMargin = WidgetStyle.dpToPx(5);
        titleTextParams.weight = 1;
        titleText.setLayoutParams(titleTextParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleBar.addView(titleText);

        progressBar = new ProgressBar(this.context);
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.gravity = Gravity.CENTER;
        progressBar.setBackgroundColor(Color.LTGRAY);
        progressBar.setIndeterminate(true);
        progressBar.setMinimumWidth(WidgetStyle.dpToPx(20));
        progressBar.setMinimumHeight(WidgetStyle.dpToPx(20));
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(progressLayoutParams);
        titleBar.addView(progressBar);

        bottomBar = new LinearLayout(this.context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setId(ID_BOTTOM_BAR);
        RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(bottomBarLayoutParams);
        // Hidden until addBottomBarView adds a view.
        bottomBar.setVisibility(View.GONE);
        topBar = new LinearLayout(this.context);
        topBar.setId(ID_TOP_BAR);
        topBar.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams topBarlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topBarlayoutParams.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        topBar.setLayoutParams(topBarlayoutParams);

        scrollView = new KonyScrollView(this.context);
        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              ViewGroup.LayoutParams.WRAP_CONTENT);
        // The scroll view fills the space between the top bar and the bottom bar; setScrollMode
        // reuses these same params for the bare container.
        contentLayoutParams.addRule(RelativeLayout.BELOW, ID_TOP_BAR);
        contentLayoutParams.addRule(RelativeLayout.ABOVE, ID_BOTTOM_BAR);
        scrollView.setLayoutParams(contentLayoutParams);
        scrollView.setFillViewport(true);
        scrollView.setScrollContainer(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setId(ID_SCROLL_VIEW);

        // setScrollMode and the set*Bar methods replace a section at its current child index, so
        // this order is kept.
        rootLayout.addView(titleBar);
        rootLayout.addView(topBar);
        rootLayout.addView(scrollView);
        rootLayout.addView(bottomBar);

        contentContainer = new LinearLayout(this.context);
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentContainer);

        setOnDismissListener(dismissHandler);

        // Default show and hide animation; setAnimationType can replace it.
        setContentView(rootLayout);
        this.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /**
     * Rewrites the window flags from the popup's settings. Assigning 2 or 34 first discards any
     * flags already set; then 8 and 131072 are added or cleared depending on focusable and the
     * input method mode, and 16 is added for notFocusableFlag. For example, dimBehind true,
     * keepFocus false, focusable false, notFocusableFlag true and INPUT_METHOD_NEEDED give 34 | 8
     * | 131072 | 16 = 131130.
     */
    private void applyWindowFlags(WindowManager.LayoutParams layoutParams) {
        if (this.keepFocus || !this.dimBehind) {
            layoutParams.flags = 2;
        } else {
            layoutParams.flags = 34;
        }

        layoutParams.dimAmount = this.dimAmount;

        if (!this.focusable) {
            layoutParams.flags |= 8;
            if (getInputMethodMode() == PopupWindow.INPUT_METHOD_NEEDED) {
                layoutParams.flags |= 131072;
            }
        } else {
            layoutParams.flags &= ~8;
            layoutParams.flags &= ~131072;
        }

        if (this.notFocusableFlag) {
            layoutParams.flags |= 16;
        }
    }

    /**
     * Takes care of measuring and positioning of this popup
     */
    @SuppressWarnings("deprecation")
    private void layoutPopup() {
        // Results go into popupWidth, popupHeight, posX and posY rather than being returned, and
        // callers pass them to update. anchorView must be non-null here.
        View contentView = getContentView();
        contentView.setMinimumWidth(this.minWidth);
        int screenWidth = KonyMain.getActContext().getScreenWidth();
        int screenHeight;
        // With useRealSize on SDK 17+, the full display height from getRealSize is used; otherwise
        // the height from the display metrics.
        if (useRealSize && (Build.VERSION.SDK_INT >= 17)) {
            Point point = new Point();
            KonyMain.getActContext().getWindowManager().getDefaultDisplay().getRealSize(point);
            screenHeight = point.y;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }
        // Three measuring modes. Full screen forces exactly the screen size, minWidth 0 lets the
        // content choose any width, and otherwise minWidth caps the width. Height is capped at the
        // screen height in the last two.
        if (fullScreen) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        } else if (minWidth == 0) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        } else {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        }
        // The anchor's measured size, not its on-screen bounds, drives the right and bottom
        // gravities and the centring case.
        int anchorWidth = anchorView.getMeasuredWidth();
        int anchorHeight = anchorView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();
        // With a fixed height, the window height wraps content only in resize mode, when the fixed
        // height covers the measured content and both the top and bottom bars have a measured
        // height. In pan mode with a non-activity parent, an explicit height is used instead.
        if (fixedHeight != -1) {
            if (layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                && fixedHeight >= popupHeight
                && topBar.getMeasuredHeight() > 0
                && bottomBar.getMeasuredHeight() > 0) {
                setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !parentIsActivity) {
                setWindowLayoutMode(0, 0);
            }
            popupHeight = fixedHeight;
        } else if (layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !parentIsActivity) {
            setWindowLayoutMode(0, 0);
        } else {
            // In any other mode the height is the sum of the four sections' measured heights, e.g.
            // title 60 + top 0 + bottom 120 + scroll 800 = 980.
            View rlView = getContentView();
            int topBarheight = rlView.findViewById(ID_TITLE_BAR).getMeasuredHeight();
            int middleBarHeight = rlView.findViewById(ID_TOP_BAR).getMeasuredHeight();
            int bottomBarHeight = rlView.findViewById(ID_BOTTOM_BAR).getMeasuredHeight();
            int fixedHeight = topBarheight + middleBarHeight + bottomBarHeight;
            int scrollViewHeight = rlView.findViewById(ID_SCROLL_VIEW).getMeasuredHeight();
            popupHeight = fixedHeight + scrollViewHeight;
        }

        // Screen coordinates, the same space that showAtLocation and update use.
        int[] locations = new int[2];
        anchorView.getLocationOnScreen(locations);

        // CENTER uses the anchor's own top-left corner. RIGHT_TOP and RIGHT_BOTTOM start at the
        // anchor's right edge, and LEFT_TOP ends the popup at the anchor's left edge. LEFT_BOTTOM
        // and RIGHT_BOTTOM start just below the anchor, and UP ends the popup at the anchor's top
        // edge.
        switch (gravity) {
            case POPGRAVITY_CENTER:
                posX = locations[0];
                posY = locations[1];
                break;
            case POPGRAVITY_RIGHT_TOP:
                posX = locations[0] + anchorWidth;
                posY = locations[1];
                break;
            case POPGRAVITY_LEFT_TOP:
                posX = locations[0] - popupWidth;
                posY = locations[1];
                break;

            case POPGRAVITY_RIGHT_BOTTOM:
                posX = locations[0] + anchorWidth;
                posY = locations[1] + anchorHeight;
                break;
            case POPGRAVITY_LEFT_BOTTOM:
                posX = locations[0];
                posY = locations[1] + anchorHeight;
                break;
            case POPGRAVITY_UP:
                posX = locations[0];
                posY = locations[1] - popupHeight;
                break;
            // Averages the anchor position with the space left over. For example, with an activity
            // parent, screenWidth 1080, popupWidth 600 and anchor x 0, posX = (1080 - 600 + 0) / 2
            // = 240.
            case POPGRAVITY_DISPLAY_CENTER:
                if (parentIsActivity) {
                    posX = (screenWidth - popupWidth + locations[0]) / 2;
                    posY = (screenHeight - popupHeight + locations[1]) / 2;
                } else {
                    posX = (anchorWidth - popupWidth + locations[0]) / 2;
                    posY = (anchorHeight - popupHeight + locations[1]) / 2;
                }
        }
        // A negative x is pinned to 0. An x past the screen is moved so the popup ends at the
        // right edge; if the popup is wider than the screen, it is placed at 0 and its width is
        // cut to the screen width.
        if (posX < 0) {
            posX = 0;
        } else if (posX > screenWidth) {
            posX = screenWidth - popupWidth;
            if (posX < 0) {
                popupWidth += posX;
                posX = 0;
            }
        }
        // If the popup still runs past the right edge, it slides left by the overflow, or is
        // pinned to 0 at full screen width when sliding is not enough. E.g. screenWidth 1080, posX
        // 900, width 400: diff is 220, so posX becomes 680.
        if (posX + popupWidth > screenWidth) {
            int diff = posX + popupWidth - screenWidth;
            if (posX - diff < 0) {
                posX = 0;
                popupWidth = screenWidth;
            } else {
                posX -= diff;
            }
        }

        int[] parentLocation = new int[2];
        // Vertical clamping needs the main view's screen position, so it is skipped entirely when
        // there is no main view.
        if (null != KonyMain.getActContext().getMainView()) {
            KonyMain.getActContext().getMainView().getLocationOnScreen(parentLocation);

            if (posY < 0) {
                // In pan mode with a non-activity parent, a popup above the screen top is cut down
                // to the space between the main view's top and the anchor's top.
                if (!parentIsActivity && layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                    popupHeight = locations[1] - parentLocation[1];
                }
                posY = 0;
            } else if (posY > screenHeight) {
                posY = screenHeight - popupHeight;
                if (posY < 0) {
                    popupHeight += posY;
                    posY = 0;
                }
            } else {
                positionAdjusted = true;
            }

            // diff is how far the popup passes the screen bottom. If moving up by diff would go
            // above 0, the popup either keeps its top and is shortened (in pan mode after an
            // in-range position with a non-activity parent) or fills the whole screen. Otherwise
            // it moves up by diff; in that pan case, gravities other than CENTER, RIGHT_TOP,
            // RIGHT_BOTTOM and LEFT_TOP are shortened to end at the screen bottom instead. E.g.
            // screenHeight 1920, posY 1500, height 600: diff is 180 and posY becomes 1320.
            if (posY + popupHeight > screenHeight) {
                int diff = posY + popupHeight - screenHeight;
                if (posY - diff < 0) {
                    if (positionAdjusted && !parentIsActivity && layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                        setWindowLayoutMode(0, 0);
                        popupHeight = screenHeight - posY;
                    } else {
                        posY = 0;
                        popupHeight = screenHeight;
                    }
                } else if (posY - diff > 0) {
                    if (positionAdjusted && !parentIsActivity && layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                        setWindowLayoutMode(0, 0);
                        if (gravity != POPGRAVITY_CENTER && gravity != POPGRAVITY_RIGHT_TOP
                            && gravity != POPGRAVITY_RIGHT_BOTTOM && gravity != POPGRAVITY_LEFT_TOP) {
                            popupHeight = screenHeight - posY;
                        } else {
                            posY -= diff;
                        }
                    } else {
                        posY -= diff;
                    }
                } else {
                    // Reached only when posY equals diff exactly; outside the pan case the popup
                    // keeps its top and is shortened to end at the screen bottom.
                    if (positionAdjusted && !parentIsActivity && layoutMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                        setWindowLayoutMode(0, 0);
                        if (gravity != POPGRAVITY_CENTER && gravity != POPGRAVITY_RIGHT_TOP
                            && gravity != POPGRAVITY_RIGHT_BOTTOM && gravity != POPGRAVITY_LEFT_TOP) {
                            popupHeight = screenHeight - posY;
                        } else {
                            posY -= diff;
                        }
                    } else {
                        popupHeight = screenHeight - posY;
                    }
                }

                // A popup with an activity parent is limited to the anchor's height and placed at
                // the anchor's top.
                if (parentIsActivity && popupHeight > anchorHeight) {
                    popupHeight = anchorHeight;
                    posY = locations[1];
                }
            }

            // A top of 0 is moved down to the main view's top, so the popup starts where the main
            // view starts on screen.
            if (posY == 0) {
                posY = parentLocation[1];
            }
        }
    }

    /**
     * Runs only once the content view is attached. If rootLayout is already a window root, its
     * params get fresh flags and are pushed with updateViewLayout. Otherwise the content still
     * sits in a parent view that holds the window params, so it is taken out and added as its own
     * window with those params; addView gives rootLayout window layout params, so later calls take
     * the first branch.
     */
    private void updateWindowLayout() {
        if (getContentView().getParent() != null) {
            ViewGroup.LayoutParams viewParams = getContentView().getLayoutParams();
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (viewParams instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) viewParams;

                applyWindowFlags(layoutParams);

                windowManager.updateViewLayout(rootLayout, layoutParams);

            } else {

                View contentView = (View) getContentView().getParent();
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
                // Only full screen copies the computed size; otherwise the parent's width and
                // height are reused.
                if (fullScreen) {
                    layoutParams.height = popupHeight;
                    layoutParams.width = popupWidth;
                }
                applyWindowFlags(layoutParams);

                ((ViewGroup) contentView).removeView(getContentView());

                windowManager.addView(rootLayout, layoutParams);

                contentView.setOnTouchListener(new DismissTouchListener(this));
            }

        }
    }

    /**
     * Detaches a view so it can be added elsewhere, since an Android view may have only one
     * parent; the cast assumes the parent is a ViewGroup.
     */
    private static void removeFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * Moves contentContainer into or out of scrollView at the same child index of rootLayout, so
     * the section order is kept. Padding is then reapplied, because applyPadding targets whichever
     * view now holds the content. A call with the current value does nothing.
     */
    public final void setScrollMode(boolean scrollable) {
        if (this.scrollMode != scrollable) {
            this.scrollMode = scrollable;
            if (this.scrollMode) {
                // contentContainer sits directly in rootLayout here, so its index is where
                // scrollView goes back.
                int position = this.rootLayout.indexOfChild(contentContainer);
                this.rootLayout.removeView(contentContainer);
                this.scrollView.addView(contentContainer);
                this.rootLayout.addView(scrollView, position);
                applyPadding();
            } else {
                int position = this.rootLayout.indexOfChild(this.scrollView);
                this.rootLayout.removeView(this.scrollView);
                // The bare container takes the scroll view's relative rules, so it stays between
                // the top and bottom bars.
                contentContainer.setLayoutParams(contentLayoutParams);
                this.scrollView.removeView(contentContainer);
                this.rootLayout.addView(contentContainer, position, contentLayoutParams);
                applyPadding();
            }
        }
    }

    public final void setShowListener(BackPressListener showListener) {
        this.showListener = showListener;
    }

    public final void setDismissCallback(PopupDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * When true, show and applyWindowFlags use the base flag value 2 whatever dimBehind says.
     */
    public final void setKeepFocus(boolean keepFocus) {
        this.keepFocus = keepFocus;
    }

    public final void setNotFocusableFlag(boolean notFocusableFlag) {
        // The flag takes the given value.
        this.notFocusableFlag = notFocusableFlag;
    }

    /**
     * Read by layoutPopup, and only on SDK 17 and above.
     */
    public final void setUseRealSize(boolean useRealSize) {
        this.useRealSize = useRealSize;
    }

    public final void setDimBehind(boolean isDimView) {
        this.dimBehind = isDimView;
    }

    /**
     * Does nothing on SDK 3 and below. Null text hides the root from accessibility services on SDK
     * 16 and above; below 16 it clears the description instead.
     */
    public final void setAccessibilityDescription(String text) {
        if (KonyMain.mSDKVersion > 3) {
            if (text != null) {
                this.rootLayout.setContentDescription(text);
                if (KonyMain.mSDKVersion >= 16) {
                    this.rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion >= 16) {
                    this.rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    this.rootLayout.setContentDescription("");
                }
            }
        }
    }

    /**
     * index follows ViewGroup.addView rules: -1 appends, and a value past the child count throws.
     */
    public final void addContentAt(View content, int index) {
        contentContainer.addView(content, index);
    }

    /**
     * Turns a percentage into the window dim amount: 75 gives 0.25 (the default) and 0 gives 1.0,
     * while the absolute value makes 150 give 0.5 rather than a negative amount.
     */
    public final void setDimPercent(int dimPercent) {
        this.dimAmount = Math.abs(1f - (float) dimPercent / 100);
    }

    /**
     * Expects one of the POPGRAVITY values; it takes effect on the next layoutPopup.
     */
    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * Re-runs layout and moves the window at once, so an anchor must already be set; pass -1 to go
     * back to the measured height.
     */
    public final void setFixedHeight(int height) {
        this.fixedHeight = height;
        layoutPopup();
        update(this.posX, this.posY, this.popupWidth, this.popupHeight, true);
    }

    /**
     * Needs at least four values in left, top, right, bottom order; they take effect on the next
     * applyPadding, for example in show.
     */
    public final void setPadding(int[] padding) {
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];
    }

    /**
     * On SDK 11 and above, removes the popup's own windows before PopupWindow.dismiss; on SDK 23+,
     * rootLayout was added as a separate window by updateWindowLayout, so it is removed along with
     * the content's root view. Below SDK 23, the dismiss listener is called here and showing is
     * cleared before the superclass call; on 23+, showing is cleared after it.
     */
    @Override
    public final void dismiss() {
        if (ANIM_TYPE_OUT == ANIM_TYPE_OUT) {
            this.setAnimationStyle(inAnimationStyle);
        } else {
            this.setAnimationStyle(outAnimationStyle);
        }

        // Applies the animation style just set to the visible window before it is removed.
        update();
        if (KonyMain.mSDKVersion > 10) {
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (null != getContentView() && getContentView().getParent() != null) {
                if (KonyMain.mSDKVersion >= 23) {
                    windowManager.removeView(rootLayout);
                }
                windowManager.removeView(getContentView().getRootView());

            }
            if (KonyMain.mSDKVersion < 23) {
                if (dismissHandler != null) {
                    dismissHandler.onDismiss();
                }
                showing = false;
            }
        }

        super.dismiss();

        if (KonyMain.mSDKVersion >= 23) {
            showing = false;
        }
    }

    /**
     * Removes the popup after delayMs unless it is gone by then.
     */
    final void scheduleRemoval(long delayMs) {
        // Posted on rootLayout, so the check and dismiss run on its UI thread; a popup already
        // dismissed is left alone because isShowing is false.
        this.rootLayout.postDelayed(new Runnable() {
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, delayMs);
    }

    public final void addContent(View content) {
        contentContainer.addView(content);
    }

    public final View getContentContainer() {
        return contentContainer;
    }

    /**
     * Recomputes minWidth and the window width right away.
     */
    public final void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        updateWidth();
    }

    public final void removeContent(View content) {
        contentContainer.removeView(content);
    }

    /**
     * A null background leaves the current root background in place.
     */
    public final void applyBackground() {
        if (this.background != null) {
            rootLayout.setBackgroundDrawable(background);
        }
    }

    /**
     * Each side is the user padding plus the border width, so content stays inside the border
     * built by setBackgroundConfig; e.g. left 10 with a 2-pixel border gives 12.
     */
    public final void applyPadding() {
        int backgroundPadding = 0;
        if (backgroundConfig != null) {
            backgroundPadding = backgroundConfig.getBorderWidth();
        }
        int bottom = padding.bottom + backgroundPadding;
        int left = padding.left + backgroundPadding;
        int right = padding.right + backgroundPadding;
        int top = padding.top + backgroundPadding;
        if (scrollMode) {
            scrollView.setPadding(left, top, right, bottom);
        } else {
            contentContainer.setPadding(left, top, right, bottom);
        }

    }

    public final String getTitle() {
        return title;
    }

    /**
     * Starts a burst of refreshes: PopupPreDrawListener refreshes the popup before each draw of
     * the anchor's tree until the main thread next goes idle, when PreDrawIdleHandler removes it.
     * Nothing is added when there is no anchor or its observer is no longer alive.
     */
    public final void registerPreDraw() {
        if (anchorView != null) {
            if (anchorView.getViewTreeObserver().isAlive()) {
                anchorView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
    }

    public final void refreshPosition() {
        layoutPopup();
        update(posX, posY, popupWidth, popupHeight, true);
    }

    /**
     * minWidth is the display width times widthRatio, truncated; a widthRatio of 0 yields 0, which
     * layoutPopup treats as no width limit.
     */
    public final void updateWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) KonyMain.getActContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        minWidth = (int) (metrics.widthPixels * widthRatio);
        setWidth(minWidth);
    }

    /**
     * Skips the refresh while the content container is empty or missing.
     */
    public final void refreshIfHasContent() {
        int count = contentContainer != null ? contentContainer.getChildCount() : 0;
        if (count > 0) {
            applyPadding();
            applyBackground();
            layoutPopup();
            update(posX, posY, popupWidth, popupHeight, true);
        }
    }

    public final View getTitleBar() {
        return titleBar;
    }

    /**
     * Once dismiss has cleared showing, SDK 11+ reports false from the local flag without asking
     * PopupWindow.
     */
    @Override
    public final boolean isShowing() {
        if (!showing && KonyMain.mSDKVersion >= 11) {
            return showing;
        } else
            return super.isShowing();
    }

    /**
     * The border drawable is the bottom layer and the fill is inset by the border width on every
     * side, leaving the border visible as a frame. Without a border only the fill is used, and a
     * null config keeps the previous background. applyBackground or show puts the result on
     * screen.
     */
    public final void setBackgroundConfig(WidgetStyle config) {
        this.backgroundConfig = config;
        if (backgroundConfig != null) {
            background = this.backgroundConfig.createBackgroundDrawable();
            Drawable border = this.backgroundConfig.createBorderDrawable();
            if (border != null && this.background != null) {
                LayerDrawable drawable = new LayerDrawable(new Drawable[]{border, background});
                drawable.setLayerInset(1, backgroundConfig.getBorderWidth(), backgroundConfig.getBorderWidth(),
                                       backgroundConfig.getBorderWidth(), backgroundConfig.getBorderWidth());
                background = drawable;
            }
        }
    }

    /**
     * Styles are resolved by name from the app's resources, and getIdentifier yields 0 when a name
     * is missing. Types outside 1 to 8 leave everything unchanged.
     */
    public final void setAnimationType(int animationType, int type) {
        int animationStyle = 0;
        switch (animationType) {
            case 1:
                animationStyle = context.getResources().getIdentifier("SlideInUp", "style",
                                                                      context.getPackageName());
                break;
            case 2:
                animationStyle = context.getResources().getIdentifier("DropDownLeftUp", "style",
                                                                      context.getPackageName());
                break;
            case 3:
                animationStyle = context.getResources().getIdentifier("DropDownRightUp", "style",
                                                                      context.getPackageName());
                break;
            case 4:
                animationStyle = context.getResources().getIdentifier("DropUpDown", "style", context.getPackageName());
                break;
            case 5:
                animationStyle = android.R.style.Animation_Dialog;
                break;
            case 6:
                animationStyle = context.getResources().getIdentifier("SlideInLeft", "style", context.getPackageName());
                break;
            case 7:
                animationStyle = context.getResources().getIdentifier("SlideInRight", "style",
                                                                      context.getPackageName());
                break;
            case 8:
                animationStyle = context.getResources().getIdentifier("SlideInDown", "style",
                                                                      context.getPackageName());
                break;
            default:
                return;
        }

        // ANIM_TYPE_OUT stores the style into inAnimationStyle, the style dismiss applies. Any
        // other type stores it into outAnimationStyle and applies it to the window now.
        if (type == ANIM_TYPE_OUT) {
            inAnimationStyle = animationStyle;
        } else {
            outAnimationStyle = animationStyle;
            this.setAnimationStyle(animationStyle);
            this.update();
        }
    }

    /**
     * Accepts only ContainerLayout views and ignores others; the view is detached from any
     * previous parent first, and the top bar is made visible.
     */
    public final void addTopBarView(View view) {
        if (view instanceof ContainerLayout) {
            ContainerLayout content = (ContainerLayout) view;
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            content.markHeightFixed(true);
            topBar.addView(view);
            topBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like addTopBarView but for the bottom bar, calling markWidthFixed instead of
     * markHeightFixed.
     */
    public final void addBottomBarView(View view) {
        if (view instanceof ContainerLayout) {
            ContainerLayout content = (ContainerLayout) view;
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            content.markWidthFixed(true);
            bottomBar.addView(view);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public final void removeAll() {
        contentContainer.removeAllViews();
    }

    /**
     * Below SDK 23 the PopupWindow setting is used. From 23, only the local flag is stored, and
     * applyWindowFlags turns it into window flags on the next update.
     */
    @Override
    public final void setFocusable(boolean focusable) {
        if (KonyMain.mSDKVersion < 23) {
            super.setFocusable(focusable);
        } else {
            this.focusable = focusable;
        }
    }

    /**
     * Full screen replaces the scroll view's relative rules with match-parent params so it fills
     * rootLayout. layoutPopup then measures at the exact screen size, and updateWindowLayout
     * copies that size to the window.
     */
    public final void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (this.fullScreen) {
            this.scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A non-null view becomes the anchor, and the popup is marked as having an activity parent
     * when that view is the main view. Null falls back to the main view as anchor, switches the
     * window to explicit width and height, and marks an activity parent.
     */
    public final void setParent(View parent) {
        if (parent != null) {
            this.anchorView = parent;
            if (parent.equals(KonyMain.getActContext().getMainView())) {
                this.parentIsActivity = true;
            }
        } else {
            if (KonyMain.getActContext().getMainView() != null) {
                this.anchorView = KonyMain.getActContext().getMainView();
            }
            setWindowLayoutMode(0, 0);
            parentIsActivity = true;
        }
    }

    /**
     * Null hides the title text; getTitle returns the stored value either way.
     */
    public final void setTitle(String title) {
        this.title = title;
        if (title != null) {
            this.titleText.setText(title);
            this.titleText.setVisibility(View.VISIBLE);
        } else {
            this.titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the activity context exists, is not finishing, and an anchor is set.
     */
    public final void show() {
        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null && (konyMain == null || !konyMain.isFinishing())) {
            if (anchorView != null) {
                if (KonyMain.mSDKVersion > 3) {
                    // setSoftInputMode is looked up by reflection; any failure is ignored, and the
                    // mode is then not applied.
                    try {
                        Method method = getClass().getMethod("setSoftInputMode", int.class);
                        method.invoke(this, this.layoutMode);
                    } catch (Exception e) {
                        //Ignore
                    }
                }

                // Padding and background are applied before layoutPopup so the measured size
                // includes them.
                applyPadding();

                applyBackground();

                layoutPopup();

                // PopupWindow's own background is removed; rootLayout carries the background
                // instead.
                setBackgroundDrawable(null);

                // Shown at the origin first. The update below moves and sizes it to the computed
                // position, and on SDK 23+ that update also moves rootLayout into its own window.
                showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                showing = true;

                if (notFocusableFlag) {
                    setTouchable(false);
                }

                // These flags are set only when the content is already a window root, using the
                // same base choice as applyWindowFlags.
                ViewGroup.LayoutParams viewParams = getContentView().getLayoutParams();
                if (viewParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) viewParams;

                    if (this.keepFocus || !this.dimBehind) {
                        layoutParams.flags = 2;
                    } else {
                        layoutParams.flags = 34;
                    }

                    layoutParams.dimAmount = this.dimAmount;

                }

                update(posX, posY, popupWidth, popupHeight, true);

                showTime = System.currentTimeMillis();
                // Focus is taken off the popup content; with a non-activity parent it goes back to
                // the anchor.
                getContentView().clearFocus();
                if (!parentIsActivity) {
                    anchorView.requestFocus();
                }
            }
        }
    }

    /**
     * Replaces every child of scrollView with content, which must be a LinearLayout. It becomes
     * the container that addContent, removeContent and applyPadding use. Passing the current
     * container does nothing.
     */
    public final void setScrollContent(View content) {
        if (content != this.contentContainer) {
            this.scrollView.clearDisappearingChildren();
            this.scrollView.removeAllViews();
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                parent.removeView(content);
            }
            this.contentContainer = (LinearLayout) content;
            this.scrollView.addView(content);
        }
    }

    /**
     * Swaps the top bar at its current child index in rootLayout; the new view must be a
     * LinearLayout and is detached from any previous parent first.
     */
    public final void setTopBar(View topBar) {
        if (this.topBar != topBar) {
            removeFromParent(topBar);
            int position = rootLayout.indexOfChild(this.topBar);
            rootLayout.removeViewAt(position);
            rootLayout.addView(topBar, position);
            this.topBar = (LinearLayout) topBar;
        }

    }

    /**
     * On SDK 23+, each plain update also refreshes the separate window's flags and params.
     */
    @Override
    public final void update() {
        super.update();

        if (KonyMain.mSDKVersion >= 23) {
            updateWindowLayout();
        }
    }

    /**
     * Same as update(), after moving and resizing to the given bounds.
     */
    @Override
    public final void update(int x, int y, int width, int height, boolean force) {
        super.update(x, y, width, height, force);

        if (KonyMain.mSDKVersion >= 23) {
            updateWindowLayout();
        }
    }

    /**
     * Works like setTopBar, for the bottom bar.
     */
    public final void setBottomBar(View bottomBar) {
        if (this.bottomBar != bottomBar) {
            removeFromParent(bottomBar);
            int position = rootLayout.indexOfChild(this.bottomBar);
            rootLayout.removeViewAt(position);
            rootLayout.addView(bottomBar, position);
            this.bottomBar = (LinearLayout) bottomBar;
        }

    }

    /**
     * Works like setTopBar, for the title bar.
     */
    public final void setTitleBar(View titleBar) {
        if (this.titleBar != titleBar) {
            removeFromParent(titleBar);
            int position = rootLayout.indexOfChild(this.titleBar);
            rootLayout.removeViewAt(position);
            rootLayout.addView(titleBar, position);
            this.titleBar = (LinearLayout) titleBar;
        }
    }
}
