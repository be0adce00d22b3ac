package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.HasSelectedIndex;
import com.solvavo.api.ui.WidgetStyle;

import java.util.LinkedHashMap;

/*==================================================================================================
 * Pull-to-Refresh ListView with Sticky Header Support
 *==================================================================================================
 * A custom ListView that provides:
 *   1. Pull-to-refresh functionality (pull down at the top, push up at the bottom)
 *   2. Sticky section headers drawn over the list content while scrolling
 *   3. Touch event handling to distinguish between vertical scrolling and horizontal gestures
 *
 * Key dependencies:
 *   - PullController: Handles the pull gestures and reports state changes back to this view
 *   - IndexMapper: Maps section/row indices to flat list positions
 *   - ListViewHeaderProvider: Supplies section header views for the sticky overlay
 *==================================================================================================*/
public final class PullRefreshListView extends ListView implements HasSelectedIndex, PullHeaderCallback, HasPreferredSize, BrowserSizeProvider, ListViewHost {

    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    static {
        (new int[1])[0] = android.R.attr.state_focused;
    }

    /*--- Configuration Objects ---*/

    /// Maps between section/row indices and flat list positions.
    private IndexMapper sectionAdapter;

    /// Callback for row selection.
    private RowEventListener selectListener;

    /// Provides section header views on demand for the sticky header overlay.
    ListViewHeaderProvider headerProvider;

    /// Controls the pull-to-refresh gestures.
    private PullController pullController;

    /// Configuration deciding whether the header and footer pulls are enabled.
    private ListConfig listConfig;

    /*--- Sticky Header State ---*/

    /// The current sticky header view being displayed at the top of the list.
    private View stickyView;

    /// The section index associated with the current sticky header.
    /// Used to detect when the header needs to be replaced with a different section header.
    private int stickyPosition = -1;

    /// Whether the sticky header is currently drawn.
    private boolean stickyVisible;

    /*--- UI Components ---*/

    /// Container view for the header (wraps headerInner).
    private LinearLayout headerContainer;

    /// Inner container for the header - its top margin is changed while pulling.
    private LinearLayout headerInner;

    /// Text view displaying "Pull to refresh", "Release to refresh", etc.
    private TextView headerText;

    /// Container view for the footer (wraps footerInner).
    private LinearLayout footerContainer;

    /// Inner container for the footer - its bottom margin is changed while pushing.
    private LinearLayout footerInner;

    /// Text view displaying "Push to refresh", "Release to refresh", etc.
    private TextView footerText;

    /*--- Styling (from WidgetStyle system) ---*/

    /// Text style applied by styleText and used for createArrowDrawable.
    private WidgetStyle textStyle;

    /// Skin returned by getHeaderSkin.
    private WidgetStyle arrowSkin;

    /// Skin returned by getLoadingSkin.
    private WidgetStyle loadingSkin;

    /// Background style applied to the header label.
    private WidgetStyle headerBackgroundSkin;

    /// Background style applied to the footer label.
    private WidgetStyle footerBackgroundSkin;

    /// Skin returned by getFooterSkin.
    private WidgetStyle footerSkin;

    /// Style for the selected row highlight.
    private WidgetStyle selectorSkin;

    /// Resolved header background drawable (extracted from headerBackgroundSkin).
    private Drawable headerBackground;

    /// Resolved footer background drawable (extracted from footerBackgroundSkin).
    private Drawable footerBackground;

    /// Default selector drawable used when no custom selector skin is set.
    private Drawable defaultSelector;

    /*--- Touch Tracking ---*/

    /// Touch coordinates of the previous event.
    private float lastY;
    private float lastX;

    /// Touch coordinates of the down event.
    private float oldY;
    private float oldX;

    /// Touch slop (minimum distance in pixels before a gesture is considered a drag).
    private int touchSlop;

    /// Receives every intercepted touch event.
    private TouchListener touchListener;

    /// Accumulated by addScrollOffset and reset in cleanup.
    int scrollOffset = 0;

    /// Height of the header view in pixels (measured when the header background is set after setup).
    private int headerHeight = 0;

    /// Height of the footer view in pixels (measured when the footer background is set after setup).
    private int footerHeight = 0;

    /// Padding values [left, top, right, bottom].
    private int[] pullPadding = new int[4];

    /// Layout parameters with the margins [left, top, right, bottom].
    private LinearLayout.LayoutParams layoutParams;

    /*--- Pull Labels ---*/

    /// Text shown when pulling down (before threshold).
    private String pullLabel = "Pull to refresh";

    /// Text shown when released past threshold (pulling down).
    private String releaseLabel = "Release to refresh";

    /// Text shown when pushing up (before threshold).
    private String pushLabel = "Push to refresh";

    /// Text shown when released past threshold (pushing up).
    private String footerReleaseLabel = "Release to refresh";

    /*--- Selection State ---*/

    /// Flat list index of the currently selected row.
    private int selectedIndex;

    /// Logical index of the focused row.
    private int focusedIndex = -1;

    /*--- Control Flags ---*/

    /// Whether the layout params and selector have been applied.
    private boolean initialized = false;

    AbsListView.OnScrollListener scrollListener = new StickyHeaderScrollListener(this);

    /// When true, the list measures all of its rows instead of using the given height.
    boolean wrapContent = false;

    public PullRefreshListView(Context context) {
        super(context);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        // Allow children to be drawn outside the list bounds (needed for sticky header)
        setClipChildren(false);
        setMinimumHeight(WidgetStyle.dpToPx(320));
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        // Create layout params with 2px margins on all sides
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.topMargin = 2;
        layoutParams.leftMargin = 2;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Measures and positions the sticky header view at the top of the list.
     *
     * @param view The new header view to display.
     */
    private void layoutSticky(View view) {
        if (view != null) {
            stickyView = view;
            // A FlexContainer is told that it is pinned and is given the list height before it is
            // measured, since its layout may depend on both.
            if (stickyView instanceof FlexContainer) {
                ((FlexContainer) stickyView).markWrapContentHeight(true);
                ((FlexContainer) stickyView).setExplicitHeight(getMeasuredHeight());
            }
            // Measure at full width, unspecified height (let content determine height)
            measureChild(stickyView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Position at top of list
            stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
        }
    }

    /**
     * Applies basic styling to the header/footer text views.
     * Used when no custom skin is applied.
     *
     * @param view The TextView to style (headerText or footerText).
     */
    private void styleLabel(TextView view) {
        if (view != null) {
            view.setTextColor(getResources().getColor(android.R.color.black));
            view.setTextSize(14f);
            view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            view.setBackgroundColor(Color.argb(255, 234, 243, 248));
        }
    }

    /*--- Scrolling Detection Helpers ---*/

    /**
     * Determines if the list can scroll to show more content.
     *
     * @param deltaY The touch movement (negative = towards the end, positive = towards the start, 0 = either).
     * @return true if there is more content in the specified direction.
     */
    private boolean canScrollInDirection(int deltaY) {
        boolean canScroll = false;
        int count = getChildCount();
        // An empty list, with no children, can never scroll in any direction.
        if (count != 0) {
            int first = getFirstVisiblePosition();
            final int childBottom = getChildAt(count - 1).getBottom();
            // The position just after the last visible child
            int last = first + count;
            int firstVisTopPos = getChildAt(0).getTop();
            if (deltaY < 0) {
                // Can scroll if not at the bottom of content
                canScroll = last < getAdapter().getCount() || childBottom > getHeight() - getListPaddingBottom();
            } else if (deltaY > 0) {
                // Can scroll if not at the top of content
                canScroll = first > 0 || firstVisTopPos < getListPaddingTop();
            } else {
                // No movement: can scroll if not at both extremes
                canScroll = last < getAdapter().getCount() || childBottom > getHeight() - getListPaddingBottom() || first > 0 || firstVisTopPos < getListPaddingTop();
            }
        }
        return canScroll;
    }

    /*--- Pull-to-Refresh View Manipulation ---*/

    /**
     * Moves the header view by setting its top margin.
     *
     * @param yTop The new top margin.
     */
    private void setHeaderMargin(int yTop) {
        MarginLayoutParams params = (MarginLayoutParams) headerInner.getLayoutParams();
        params.setMargins(0, yTop, 0, 0);
        headerInner.setLayoutParams(params);
        requestLayout();
    }

    /**
     * Moves the footer view by setting its bottom margin.
     *
     * @param yTop The new bottom margin.
     */
    private void setFooterMargin(int yTop) {
        MarginLayoutParams params = (MarginLayoutParams) footerInner.getLayoutParams();
        params.setMargins(0, 0, 0, yTop);
        footerInner.setLayoutParams(params);
        requestLayout();
    }

    /**
     * Measures a view using its layout params.
     * Used to get header/footer heights.
     *
     * @param view The view to measure (headerInner or footerInner).
     */
    private static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With padding 0, the width follows the layout params directly: MATCH_PARENT gives a spec
        // of size 0 with EXACTLY.
        int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
        // Height: exact if specified, unspecified otherwise
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Gets a view for the given position, reusing visible views when possible.
     * If the position is currently visible, returns the existing child view.
     * Otherwise, creates a new view by calling the adapter.
     *
     * @param position The adapter position to get a view for.
     * @return A View for the given position (either existing or newly created).
     */
    final View getViewAt(int position) {
        int firstVisPos = getFirstVisiblePosition();
        // This is the adapter position of the last child, header and footer views included.
        int lastVisPos = firstVisPos + getChildCount() - 1;
        if (position < firstVisPos || position > lastVisPos) {
            // Position not visible - create a new view
            return getAdapter().getView(position, null, this);
        }
        // Position is visible - return the existing child view
        return getChildAt(position - firstVisPos);
    }

    /*--- Background and Label Styling ---*/

    /**
     * Applies the current header background to the header text view,
     * or the default light blue color when there is none.
     */
    private void applyHeaderBackground() {
        if (headerText != null) {
            if (headerBackground != null) {
                headerText.setBackgroundDrawable(headerBackground);
                if (headerBackgroundSkin != null) {
                    headerText.setTextColor(headerBackgroundSkin.getTextColor());
                    headerBackgroundSkin.applyFullStyle(headerText);
                }
            } else {
                headerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    /**
     * Applies the current footer background to the footer text view.
     * Mirrors applyHeaderBackground for the footer.
     */
    private void applyFooterBackground() {
        if (footerText != null) {
            if (footerBackground != null) {
                footerText.setBackgroundDrawable(footerBackground);
                if (footerBackgroundSkin != null) {
                    footerText.setTextColor(footerBackgroundSkin.getTextColor());
                    footerBackgroundSkin.applyFullStyle(footerText);
                }
            } else {
                footerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    /*--- Footer Position Detection ---*/

    /**
     * Checks if the last child ends at the bottom of the list and shows the footer if so.
     *
     * @return true if the last child ends at the bottom of the list.
     */
    private boolean isFooterAtBottom() {
        View lastItemView = getChildAt(getChildCount() - 1);
        if (lastItemView == null) {
            return false;
        }
        int last = lastItemView.getBottom();
        if (listConfig.isFooterEnabled()) {
            // An enabled footer sits after a divider, so the divider height is added before the
            // comparison.
            last += getDividerHeight();
        }
        // Alignment is an exact pixel match with the list's own height. A single pixel of
        // overscroll or padding makes this false.
        if (last == getBottom() - getTop()) {
            footerContainer.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    /*--- PullHeaderCallback Implementation ---*/
    // These methods are called by PullController to update the UI during pull gestures.

    /**
     * Updates the text label in the header for the given state.
     *
     * @param state The new header state.
     */
    @Override
    public final void onPhaseChanged(int state) {
        String label = "";
        switch (state) {
            case 1:
                label = pullLabel;
                break;
            case 2:
                label = releaseLabel;
                break;
            case 3:
                label = "Refresh .. ";
                // Entering the refreshing state also resets the controller's header mode to 0, the
                // same value that setup sets at the start.
                pullController.setPhase(0);
                break;
        }
        // Unknown states clear the label to an empty string. headerText must already exist, so
        // setup must have run first.
        headerText.setText(label);
    }

    /**
     * Updates the text label in the footer for the given state.
     *
     * @param state The new footer state.
     */
    @Override
    public final void onSubPhaseChanged(int state) {
        String label = "";
        switch (state) {
            case 5:
                label = pushLabel;
                break;
            case 6:
                label = footerReleaseLabel;
                break;
            case 7:
                label = "Refresh .. ";
                // The footer counterpart uses mode 4, the value that setup sets for the footer.
                pullController.setSubPhase(4);
                break;
        }
        footerText.setText(label);
    }

    @Override
    public final void setSelectable(boolean enabled) {
    }

    /**
     * Positions the header view during pull gestures, if the header is enabled.
     */
    @Override
    public final void onScrollBy(int headerTopPos) {
        if (listConfig.isHeaderEnabled()) {
            if (headerTopPos != 0) {
                // The header is hidden above the list by its own height, so the margin subtracts
                // headerHeight from the pull distance. A top position of 0 leaves the margin
                // unchanged.
                setHeaderMargin(-headerTopPos - headerHeight);
            }
        }
    }

    @Override
    public final void onSubScrollBy(int footerTopPos) {
        if (listConfig.isFooterEnabled()) {
            setFooterMargin(footerTopPos);
        }
    }

    /**
     * Stores the index of the header cell as the focused index.
     */
    @Override
    public final void attachView(View headerView) {
        CellTag tag = (CellTag) headerView.getTag();
        focusedIndex = tag.index;
    }

    /**
     * Stores the index of the footer cell as the focused index.
     */
    @Override
    public final void detachView(View footerView) {
        CellTag tag = (CellTag) footerView.getTag();
        focusedIndex = tag.index;
    }

    /*--- Header/Footer Skin Application ---*/

    /**
     * Applies a custom background skin to the entire list.
     *
     * @param style The skin style, or null to clear.
     */
    @Override
    public final void setFirstWidget(WidgetStyle style) {
        if (style != null) {
            setBackgroundDrawable(style.getStyledBackground(true));
        } else {
            setBackgroundDrawable(null);
        }
    }

    @Override
    public final void setFifthWidget(WidgetStyle style) {
        this.arrowSkin = style;
    }

    @Override
    public final void setSecondWidget(WidgetStyle style) {
        this.footerSkin = style;
    }

    /**
     * Sets widget visibility, delegating to ListView's setVisibility.
     */
    @Override
    public final void setTouchMode(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Updates focusedIndex and notifies the selection listener.
     */
    public final void selectItem(int row, int section, int lastIndex, boolean fromUser) {
        focusedIndex = lastIndex;
        if (selectListener != null) {
            selectListener.onItemClick(row, section, fromUser);
        }
    }

    /**
     * Sets the list adapter, hiding the sticky header when the list has been scrolled.
     */
    public final void setListAdapter(BaseAdapter adapter) {
        // A sticky header left over from a scrolled state is hidden before the adapter is
        // replaced.
        if (scrollOffset > 0 && stickyView != null) {
            stickyView.setVisibility(View.GONE);
        }
        // Rows cannot take focus, so taps are handled by the list and not by focusable widgets
        // inside the rows.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        super.setAdapter(adapter);
    }

    /*--- Public API for Style/Label Configuration ---*/

    /**
     * Sets the header background skin and applies it to the header text. Before setup the skin is
     * only stored, and setup applies it to the new label.
     */
    public final void setHeaderBackground(WidgetStyle style) {
        headerBackgroundSkin = style;
        if (style != null) {
            headerBackground = style.createBackgroundDrawable();
            applyHeaderBackground();
        } else {
            headerBackground = null;
            styleLabel(headerText);
        }
        if (headerInner == null) {
            return;
        }
        // Re-measure header with new dimensions
        measureView(headerInner);
        // The header height is measured again after every skin change and passed to the
        // controller, so the pull distances match the current look.
        headerHeight = headerInner.getMeasuredHeight();
        if (pullController != null) {
            pullController.setPhaseThreshold(headerHeight);
        }
    }

    @Override
    public final void setIndexMap(LinkedHashMap extras) {
    }

    @Override
    public final void setDataSource(TouchListener listener) {
        this.touchListener = listener;
    }

    /** Sets the provider for section header views (used for sticky headers). */
    public final void setHeaderProvider(ListViewHeaderProvider provider) {
        this.headerProvider = provider;
    }

    @Override
    public final void setRowEventListener(RowEventListener listener) {
        this.selectListener = listener;
    }

    /**
     * Sets the section adapter for position mapping.
     */
    public final void setDataSource(IndexMapper sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
    }

    /**
     * Sets the label shown when pulling down (before threshold).
     * The label is localized through AppConfig.
     *
     * @param label The label text, or null to use default.
     */
    public final void setPullLabel(String label) {
        if (label != null) {
            AppConfig config = AppConfig.getInstance(KonyMain.getAppContext());
            Object[] args = new Object[1];
            args[0] = label;
            String localizedString = (String) config.getLocalizedString(args);
            // A localized empty string is accepted, since length() >= 0 is always true. Only a
            // null result falls back to the default label.
            if (localizedString != null && localizedString.length() >= 0) {
                pullLabel = localizedString;
                return;
            }
        }
        // A null label, or a null localization result, restores the default English text.
        pullLabel = "Pull to refresh";
    }

    /** Sets the label shown when pulled past threshold (pulling down). */
    public final void setReleaseLabel(String label) {
        if (label != null) {
            AppConfig config = AppConfig.getInstance(KonyMain.getAppContext());
            Object[] args = new Object[1];
            args[0] = label;
            String loc = (String) config.getLocalizedString(args);
            if (loc != null && loc.length() >= 0) {
                releaseLabel = loc;
                return;
            }
        }
        releaseLabel = "Release to refresh";
    }

    /** Sets the label shown when pushing up (before threshold). */
    public final void setPushLabel(String label) {
        if (label != null) {
            AppConfig config = AppConfig.getInstance(KonyMain.getAppContext());
            Object[] args = new Object[1];
            args[0] = label;
            String loc = (String) config.getLocalizedString(args);
            if (loc != null && loc.length() >= 0) {
                pushLabel = loc;
                return;
            }
        }
        pushLabel = "Push to refresh";
    }

    /** Sets the label shown when pushed past threshold (pushing up). */
    public final void setFooterReleaseLabel(String label) {
        if (label != null) {
            AppConfig config = AppConfig.getInstance(KonyMain.getAppContext());
            Object[] args = new Object[1];
            args[0] = label;
            String loc = (String) config.getLocalizedString(args);
            if (loc != null && loc.length() >= 0) {
                footerReleaseLabel = loc;
                return;
            }
        }
        footerReleaseLabel = "Release to refresh";
    }

    @Override
    public final void setFontName(String title) {
    }

    @Override
    public final void setFontStyle(String title) {
    }

    /**
     * Sets the footer background skin and applies it to the footer text.
     * Mirrors setHeaderBackground for the bottom of the list.
     */
    public final void setFooterBackground(WidgetStyle style) {
        footerBackgroundSkin = style;
        if (style != null) {
            footerBackground = style.createBackgroundDrawable();
            applyFooterBackground();
        } else {
            footerBackground = null;
            styleLabel(footerText);
        }
        if (footerInner == null) {
            return;
        }
        // Re-measure footer with new dimensions
        measureView(footerInner);
        footerHeight = footerInner.getMeasuredHeight();
        if (pullController != null) {
            pullController.setSubThreshold(footerHeight);
        }
    }

    /**
     * Initializes the pull-to-refresh UI components.
     * Creates header/footer containers with their layout hierarchy:
     *
     * Header hierarchy:
     *   headerContainer (LinearLayout)
     *     └── headerInner (LinearLayout, has margin set when pulling)
     *           └── headerText (TextView, "Pull to refresh", etc.)
     *
     * Footer hierarchy:
     *   footerContainer (LinearLayout)
     *     └── footerInner (LinearLayout, has margin set when pushing)
     *           └── footerText (TextView, "Push to refresh", etc.)
     *
     * @param listConfig Configuration object controlling pull-to-refresh behavior.
     */
    public final void setup(final ListConfig listConfig) {
        this.listConfig = listConfig;
        Context context = KonyMain.getAppContext();

        headerContainer = new LinearLayout(context);
        headerContainer.setId(549);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        headerInner = new LinearLayout(context);
        headerInner.setId(550);
        headerInner.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        headerText = new TextView(context);
        headerText.setId(551);
        // The same LayoutParams object is also given to footerText further down.
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textLp.gravity = Gravity.CENTER_VERTICAL;
        headerText.setLayoutParams(textLp);
        headerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerText.setPadding(25, 3, 0, 3);
        // A skin set before setup has already filled headerBackground, and it is applied to the
        // new label here.
        if (headerBackground != null) {
            applyHeaderBackground();
        } else {
            styleLabel(headerText);
        }
        headerInner.addView(headerText);
        headerContainer.addView(headerInner);

        footerContainer = new LinearLayout(context);
        footerContainer.setId(552);
        footerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        footerInner = new LinearLayout(context);
        footerInner.setId(553);
        // The inner footer gets the same light blue as the default label background, so the area
        // around the text matches it.
        footerInner.setBackgroundColor(Color.argb(255, 234, 243, 248));
        footerInner.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        footerText = new TextView(context);
        footerText.setId(554);
        footerText.setLayoutParams(textLp);
        footerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        footerText.setPadding(25, 3, 0, 3);
        if (footerBackground != null) {
            applyFooterBackground();
        } else {
            styleLabel(footerText);
        }
        footerInner.addView(footerText);
        footerContainer.addView(footerInner);
        if (listConfig.isHeaderEnabled()) {
            addHeaderView(headerContainer, null, false);
        }
        if (listConfig.isFooterEnabled()) {
            addFooterView(footerContainer, null, false);
        }

        // Create the pull controller to handle all pull gesture logic
        pullController = new PullController(this);
        // The heights stay 0 until a header or footer background is set after setup, and at that
        // point the controller is updated again.
        pullController.setPhaseThreshold(headerHeight);
        pullController.setSubThreshold(footerHeight);
        pullController.setPhase(0);
        pullController.setSubPhase(4);
    }

    @Override
    public final void setSelectedPosition(int[] margins) {
        // The margins array must have at least four values, in the order left, top, right, bottom.
        // They take effect when initLayout applies layoutParams.
        layoutParams.leftMargin = margins[0];
        layoutParams.topMargin = margins[1];
        layoutParams.rightMargin = margins[2];
        layoutParams.bottomMargin = margins[3];
    }

    /**
     * Sets whether the list should measure all of its rows when its height is unspecified.
     *
     * @param wrapContent true to wrap content.
     */
    public final void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }

    /*--- Sticky Header Management ---*/

    /**
     * Updates the sticky header based on the current scroll position.
     *
     * States:
     *   - Case 0 (hidden): no usable section header
     *   - Case 1: in the middle of a section, header at top (top = 0)
     *   - Case 2: the next row is a section header, push the current header up
     *
     * @param position The current first visible position in the flat list.
     */
    public final void updateStickyHeader(int position) {
        if (position >= 0 && headerProvider != null) {
            int nextPos = position + 1;
            int count = getCount();
            int state;
            if (nextPos >= 0 && count != 0) {
                if (nextPos < count) {
                    // A next row with no section (-1) hides the sticky header altogether.
                    if (this.sectionAdapter.getSectionIndex(nextPos) == -1) {
                        state = 0;
                    } else {
                        IndexMapper mapper = this.sectionAdapter;
                        int size;
                        int sectionHeaderFlatPos;
                        if (mapper.rows != null && (size = mapper.rows.size()) > 0 && nextPos < size) {
                            sectionHeaderFlatPos = ((RowInfo) mapper.rows.get(nextPos)).flatIndex;
                        } else {
                            sectionHeaderFlatPos = -1;
                        }
                        // State 2 means the row just after the first visible one is itself a
                        // section header, so the current sticky header must be pushed up out of
                        // its way.
                        if (sectionHeaderFlatPos != -1 && nextPos == sectionHeaderFlatPos) {
                            state = 2;
                        } else {
                            state = 1;
                        }
                    }
                } else {
                    // When the first visible row is the last one, there is no next header to push
                    // against, so the header stays pinned at the top.
                    state = 1;
                }
            } else {
                state = 0;
            }
            switch (state) {
                case 0:
                    stickyVisible = false;
                    break;
                case 1:
                    // Middle of section - show header at top (y = 0)
                    if (headerProvider != null) {
                        int sectionIndex = this.sectionAdapter.getSectionIndex(position);
                        // Replace header view only if section changed
                        if (stickyPosition != sectionIndex) {
                            View headerView = headerProvider.getHeaderView(position);
                            if (headerView != null) {
                                this.layoutSticky(headerView);
                            }
                        } else {
                            // Same section - just update position if needed
                            if (stickyView != null && stickyView.getTop() != 0) {
                                stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
                            }
                        }
                        // The section is recorded so that later calls within the same section only
                        // reposition the existing view instead of asking the provider again.
                        stickyPosition = sectionIndex;
                        stickyVisible = true;
                    }
                    break;
                case 2:
                    // Next section header approaching top - push current header up
                    if (headerProvider != null) {
                        // When state 2 is reached with no header yet, for example right after a
                        // reset, one is created first so that the push-up has a view to move.
                        if (stickyView == null) {
                            View newStickyView = headerProvider.getHeaderView(position);
                            if (newStickyView != null) {
                                this.layoutSticky(newStickyView);
                                stickyVisible = true;
                            }
                        }
                        View firstItemView = this.getChildAt(0);
                        if (firstItemView != null) {
                            int bottom = firstItemView.getBottom();
                            int offset = 0;
                            if (stickyView != null) {
                                offset = stickyView.getHeight();
                            }
                            // Calculate push-up offset when next header approaches
                            int offsetView = 0;
                            // The header slides up only once the first child's bottom edge passes
                            // above the header's height. For example, a 40px header with a first
                            // child ending at 25px gives an offset of -15, so the header is drawn
                            // 15px above the top.
                            if (bottom < offset) {
                                offsetView = bottom - offset;
                            }
                            int sectionIndex = this.sectionAdapter.getSectionIndex(position);
                            // Replace header view if section changed
                            if (stickyPosition != sectionIndex) {
                                View newStickyView = headerProvider.getHeaderView(position);
                                if (newStickyView != null) {
                                    this.layoutSticky(newStickyView);
                                }
                            }
                            // Update position (may be negative for push-up effect)
                            if (stickyView != null && stickyView.getTop() != offsetView) {
                                stickyView.layout(0, offsetView, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight() + offsetView);
                            }
                            stickyPosition = sectionIndex;
                            stickyVisible = true;
                        }
                    }
                    break;
            }
        } else {
            stickyVisible = false;
        }
    }

    /*--- Miscellaneous Setters and Lifecycle ---*/

    /**
     * Stores the padding values.
     *
     * @param pullPadding int[] of [left, top, right, bottom] padding values.
     */
    @Override
    public final void setScrollPosition(int[] pullPadding) {
        // The array is filled from the input's length. More than four values overflow the
        // four-element array.
        for (int i = 0; i < pullPadding.length; i++) {
            this.pullPadding[i] = pullPadding[i];
        }
    }

    /**
     * Adds the given delta to the scroll offset.
     *
     * @param delta Change in scroll offset.
     */
    public final void addScrollOffset(int delta) {
        scrollOffset += delta;
    }

    /**
     * Releases listeners, drawable callbacks and the touch listener.
     */
    @Override
    public final void cleanup() {
        scrollOffset = 0;
        // reset also removes the scroll listener and drops the sticky header view.
        reset();
        setOnItemClickListener(null);
        setOnItemSelectedListener(null);
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        // Break drawable callback to allow GC
        if (headerBackground != null) {
            headerBackground.setCallback(null);
        }
        if (footerBackground != null) {
            footerBackground.setCallback(null);
        }
        touchListener = null;
    }

    /*--- PullController State Callbacks ---*/
    // These are forwarded to the list configuration.

    @Override
    public final void onPhaseSettled() {
        if (listConfig != null) {
            listConfig.onHeaderPulled();
        }
    }

    @Override
    public final void onDragEnd() {
        if (listConfig != null) {
            listConfig.onHeaderReleased();
        }
    }

    @Override
    public final void onSubPhaseSettled() {
        if (listConfig != null) {
            listConfig.onFooterPulled();
        }
    }

    @Override
    public final void onSubDragEnd() {
        if (listConfig != null) {
            listConfig.onFooterReleased();
        }
    }

    /*--- PullHeaderCallback Implementation (for PullController) ---*/

    /**
     * Queries the scroll position to determine what action to take during pull.
     *
     * @return
     *   - 0 or the top of the first child: first visible position is 0
     *   - 1: first visible position is 1 (the header is reset)
     *   - -1: otherwise, or the second child is missing while the header is enabled
     */
    @Override
    public final int getScrollOffset() {
        int firstItemIndex = getFirstVisiblePosition();
        if (firstItemIndex == 0) {
            if (listConfig.isHeaderEnabled()) {
                // With the header enabled, child 0 is the pull header, so the first real row is
                // child 1. If child 1 is missing, -1 is returned.
                View headerView = getChildAt(1);
                if (headerView == null) {
                    return -1;
                }
                return 0;
            } else {
                View firstItemView = getChildAt(0);
                if (firstItemView != null) {
                    return firstItemView.getTop();
                }
                return 0;
            }
        } else if (firstItemIndex == 1) {
            // Calling this getter has a side effect: when the first visible position is 1, the
            // header is also moved back to its hidden position.
            resetPhase();
            return 1;
        }
        return -1;
    }

    @Override
    public final boolean isPhaseEnabled() {
        return getFirstVisiblePosition() == 0;
    }

    /**
     * Checks if the list is scrolled to its end, showing the footer if so.
     *
     * @return true if the end of the list is reached.
     */
    @Override
    public final boolean isSubPhaseEnabled() {
        int lastItem = getFirstVisiblePosition() + getChildCount();
        int count = getCount();
        // A footer view counts as one extra position. When it is enabled, having the last item one
        // short of the count still checks whether the footer has reached the bottom edge.
        if (lastItem == count) {
            if (listConfig.isFooterEnabled()) {
                // A visible footer counts as the bottom as soon as the final position is in view,
                // without checking whether it is aligned.
                footerContainer.setVisibility(View.VISIBLE);
                return true;
            } else {
                return isFooterAtBottom();
            }
        } else if (listConfig.isFooterEnabled() && lastItem == count - 1) {
            return isFooterAtBottom();
        } else {
            return false;
        }
    }

    /**
     * Gets the height of the first visible child, or -1 if there is none.
     */
    @Override
    public final int getScrollPosition() {
        final View firstChild = getChildAt(0);
        return (firstChild != null) ? firstChild.getHeight() : -1;
    }

    /**
     * Moves the header back to its hidden position.
     */
    @Override
    public final void resetPhase() {
        // The margin becomes negative by twice the header height (its laid-out height plus the
        // measured one), which moves the header fully out of view.
        setHeaderMargin(-(headerInner.getHeight() + headerHeight));
        if (listConfig.isHeaderEnabled()) {
            // A first child taller than the header is taken as a real row and not the pull header.
            // Reselecting position 0 snaps the list back to its top.
            if (getScrollPosition() > headerHeight) {
                if (getFirstVisiblePosition() == 0) {
                    setSelection(0);
                }
            }
        }
    }

    /**
     * Moves the footer back to its hidden position and hides its container.
     */
    @Override
    public final void resetSubPhase() {
        // The margin is negative by the footer's laid-out height plus its measured height. The
        // container is made INVISIBLE, not GONE, so it keeps its space.
        setFooterMargin(-(footerInner.getHeight() + footerHeight));
        footerContainer.setVisibility(View.INVISIBLE);
    }

    /*--- View Drawing Override ---*/

    /**
     * Draws the sticky header after the children so it appears over them.
     */
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickyVisible) {
            if (stickyView != null) {
                // Drawing after super.dispatchDraw places the sticky header above every row. It is
                // not a real child, so drawChild is the only place where it is rendered.
                this.drawChild(canvas, stickyView, getDrawingTime());
            }
        }
    }

    /*--- Public API for List Operations ---*/

    /**
     * Applies the layout parameters and the selector once.
     */
    @Override
    public final void onStart() {
        // This runs only once. defaultSelector is captured here, and until then setSelectorSkin
        // only stores the skin.
        if (!initialized) {
            setLayoutParams(layoutParams);
            refresh();
            initialized = true;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean stealEvent = false;
        if (touchListener != null) {
            touchListener.handleTouch(event);
        }
        final float y = event.getY();
        final float x = event.getX();
        if (pullController != null) {
            pullController.onTouchDown(event);
        }
        final int action = event.getAction();
        if (listConfig != null && action == MotionEvent.ACTION_DOWN) {
            listConfig.onTouchDown();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                oldY = y;
                lastX = x;
                oldX = x;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int yDiff = (int) Math.abs(y - oldY);
                int xDiff = (int) Math.abs(x - oldX);
                // With a pull controller present, any vertical drag beyond the slop is
                // intercepted, even at the top or bottom edge, so that the pull gesture can start.
                boolean canScroll = (pullController != null) ? true : canScrollInDirection((int) (y - lastY));
                int yDiff2 = (int) Math.abs(y - lastY);
                int xDiff2 = (int) Math.abs(x - lastX);
                lastY = y;
                lastX = x;
                // Mostly horizontal movement beyond the slop: let the parent handle it
                if ((xDiff > yDiff) && (xDiff2 > yDiff2) && (xDiff > touchSlop)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if ((yDiff > touchSlop) && canScroll) {
                    // Vertical movement beyond the slop that can scroll, so intercept
                    stealEvent = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        if (!stealEvent) {
            // When the list has not claimed the event itself, ListView still gets its normal
            // chance to intercept.
            stealEvent = super.onInterceptTouchEvent(event);
        }
        return stealEvent;
    }

    /**
     * Measures the ListView and updates the sticky header.
     * When wrapContent is set and the height is unspecified, the height is the sum
     * of all rows and dividers.
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Force the sticky header view to be replaced
        stickyPosition = -1;
        // stickyPosition was reset just above so that updateStickyHeader lays out a fresh header
        // view, measured against the width this pass has just computed.
        updateStickyHeader(getFirstVisiblePosition());
        final Adapter adapter = getAdapter();
        if (adapter != null) {
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (wrapContent && heightMode == MeasureSpec.UNSPECIFIED) {
                int count = adapter.getCount();
                if (count > 0) {
                    int height = 0;
                    for (int i = 0; i < count; i++) {
                        // Rows that are currently visible are reused. All other rows get a fresh
                        // view from the adapter with no convertView, so this loop inflates every
                        // row that is off screen.
                        View child = getViewAt(i);
                        child.measure(widthMeasureSpec, heightMeasureSpec);
                        height += child.getMeasuredHeight();
                    }
                    int dividersHeight = getDividerHeight() * (count - 1);
                    // The sum covers every adapter row plus one divider between each pair. For
                    // example, 3 rows of 40px with a 2px divider give 120 + 2*2 = 124. The width
                    // is passed through as the raw measure spec, not a plain size.
                    setMeasuredDimension(widthMeasureSpec, height + dividersHeight);
                }
            }
        }
    }

    /**
     * Adds a pre-draw listener when the height of a wrapContent list changes.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (wrapContent && h != oldh) {
            // A new listener is added on every height change while wrapContent is set.
            getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean originalTouchHandling = false;
        if (listConfig != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            listConfig.onTouchDown();
        }
        if (pullController != null) {
            pullController.onTouch(event);
        } else {
            if (getAdapter() != null && getChildCount() > 0) {
                final int eventAction = event.getAction();
                if (eventAction == MotionEvent.ACTION_MOVE) {
                    if (getParent() != null) {
                        // The sign gives the drag direction: a positive value means the finger
                        // moved down, so the content would scroll towards the start.
                        final int yDiff = (int) (event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                        // Without a pull controller, a drag the list cannot follow (already at its
                        // top or bottom) ends here. The event is not consumed, so the parent can
                        // scroll instead.
                        if (!canScrollInDirection(yDiff)) {
                            // Can't scroll in the requested direction, so let the parent take the events
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            return originalTouchHandling;
                        }
                    }
                }
            }
        }
        originalTouchHandling = super.onTouchEvent(event);
        return originalTouchHandling;
    }

    /**
     * Stores the selector skin and applies it if the list is already initialized.
     */
    @Override
    public final void setThirdWidget(WidgetStyle skin) {
        selectorSkin = skin;
        // Before initLayout the skin is only remembered, and applySelector applies it later.
        if (initialized) {
            if (skin != null) {
                setSelector(selectorSkin.createBackgroundDrawable());
            } else {
                setSelector(defaultSelector);
            }
        }
    }

    @Override
    public final void setFocus() {
        // Focusable-in-touch-mode is enabled briefly so that requestFocus works in touch mode,
        // then turned off again so that later taps do not move focus here.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    /**
     * Sets the height of the list through its layout params.
     */
    @Override
    public final void setHeight(int height) {
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        // Setting the height also posts a HeightApplier to run after the current layout pass.
        post(new HeightApplier(this));
    }

    @Override
    public final View getContentView() {
        return this;
    }

    @Override
    public final void show() {}
    @Override
    public final void hide() {}

    @Override
    protected final void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    /**
     * Sets the divider color and height.
     */
    @Override
    public final void setSize(int sep, int c) {
        setDivider(new ColorDrawable(c));
        setDividerHeight(WidgetStyle.dpToPx(sep));
    }

    /**
     * Styles a text view with the text style, or with a default white bold font.
     */
    public final void styleText(TextView child) {
        if (textStyle != null) {
            textStyle.applyColorStyle(child);
        } else {
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, WidgetStyle.dpToPx(10));
            child.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            child.setTextColor(Color.WHITE);
        }
    }

    @Override
    public final long getDefaultWidth()  {
        return ConfigReader.getLong("SegUIWidth");
    }

    @Override
    public final long getDefaultHeight()  {
        return ConfigReader.getLong("SegUIHeight");
    }

    /**
     * Remembers the default selector and applies the selector skin if there is one.
     */
    @Override
    public final void refresh() {
        defaultSelector = getSelector();
        if (selectorSkin != null) {
            setSelector(selectorSkin.createBackgroundDrawable());
        }
    }

    @Override
    public final void setBackgroundWidget(WidgetStyle style) {
        this.textStyle = style;
    }

    @Override
    public final int getMode() {
        return 0;
    }

    @Override
    public final void setMode(int mode) {
    }

    @Override
    public final View getView() {
        return this;
    }

    public final WidgetStyle getHeaderSkin() {
        return arrowSkin;
    }

    public final WidgetStyle getFooterSkin() {
        return footerSkin;
    }

    /**
     * Clears the sticky header state and the scroll listener.
     */
    public final void reset() {
        stickyView = null;
        stickyPosition = -1;
        setOnScrollListener(null);
    }

    @Override
    public final int getSelectedIndex() { return focusedIndex; }

    @Override
    public final boolean isWrapContent() { return wrapContent; }

    @Override
    public final void setFourthWidget(WidgetStyle skin) {
        this.loadingSkin = skin;
    }

    public final WidgetStyle getLoadingSkin() {
        return loadingSkin;
    }

    public final WidgetStyle getSelectorSkin() {
        return selectorSkin;
    }

    /**
     * Returns the text style's drawable if it is a PaddedDrawable (null otherwise),
     * or a default blue-to-white drawable when there is no text style.
     */
    public final Drawable createArrowDrawable() {
        PaddedDrawable result = null;
        if (textStyle != null) {
            Drawable drawable = textStyle.getStyledBackground(true);
            if (drawable instanceof PaddedDrawable) {
                result = (PaddedDrawable) drawable;
            }
        } else {
            // The default is a two-stop gradient from opaque blue to opaque white with an angle of
            // 180, used when there is no text style.
            result = new PaddedDrawable(180, new int[] {
                0xff0000ff,
                0xffffffff
            }, new float[] {
                0,
                1
            });
        }
        return result;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Focuses the given row and scrolls to its flat position.
     */
    @Override
    public final void scrollToItemAt(int section, int row) {
        if (sectionAdapter == null) {
            focusedIndex = -1;
        } else {
            focusedIndex = sectionAdapter.toLogicalIndex(section, row);
            // The flat position includes section header rows, while focusedIndex uses the logical
            // index.
            this.selectedIndex = sectionAdapter.mapIndex(section, row);
            int selectedIndex = this.selectedIndex;
            setSelection(selectedIndex);
            if (headerProvider != null) {
                invalidateViews();
                // With a header provider, the views are rebuilt and the selection is applied again
                // after 200 ms, once the new layout has settled.
                postDelayed(new DelayedSelector(this, selectedIndex), 200L);
            }
        }
    }

    @Override
    public final void moveToItemAt(int section, int row) {
        scrollToItemAt(section, row);
    }
}
