/*
 * Extends a RecyclerView that uses a LinearLayoutManager with a pull-down header and a push-up
 * footer, each a text row whose margin and label follow a PullController, and with a section
 * header pinned over the list. init builds both rows and the controller, and must run before the
 * phase callbacks, which read pullController, headerLayout and footerLayout without null checks.
 * Intercepted and touched events feed the controller and decide whether a vertical drag is
 * claimed. updateHeader, run after each measure and by RefreshScrollListener, picks and lays out
 * the pinned view from the HeaderProvider. dispatchDraw paints that view over the children, and
 * dispatchTouchEvent routes touches inside it to it first.
 */
package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WidgetStyle;

public class PullToRefreshRecyclerView extends RecyclerView
        implements PullHeaderCallback, HasPreferredSize, BrowserSizeProvider {

    public static final int[] STATE_SELECTED_ARRAY = {android.R.attr.state_selected};
    public static final int[] STATE_ENABLED_ARRAY = {android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED_ARRAY = {android.R.attr.state_pressed};
    /**
     * Pixel distance a pointer must travel from its ACTION_DOWN point before onInterceptTouchEvent
     * treats the gesture as a drag in either axis.
     */
    private int touchSlop;
    private HeaderProvider headerProvider;
    /**
     * Gets every intercepted event before any other handling; cleanup clears it.
     */
    TouchListener touchHandler;
    private TouchStateListener stateListener;
    private LinearLayout headerContainer;
    private LinearLayout footerContainer;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private TextView headerText;
    private TextView footerText;
    /**
     * lastY and lastX keep the previous event's position for per-event deltas, while startY and
     * startX keep the ACTION_DOWN position for total travel.
     */
    private float lastY;
    private float lastX;
    private float startY;
    private float startX;
    private Drawable headerDrawable;
    private Drawable footerDrawable;
    /**
     * Created in init, so it is null before then, which is why the touch paths check it.
     */
    private PullController offsetHandler;
    private WidgetStyle headerBackground;
    private WidgetStyle footerBackground;
    /**
     * Four slots filled by setPaddings.
     */
    private int[] paddings = new int[4];
    /**
     * Whether the layout params have been applied.
     */
    private boolean layoutApplied = false;
    /**
     * Is the wrap_content configed.
     */
    private boolean wrapContent = false;
    /**
     * Adapter position of the currently attached pinned header; -1 means none, so the next
     * updateHeader fetches a view. onMeasure and reset both set it back to -1.
     */
    private int headerPosition = -1;
    private View headerView;
    /**
     * Gates both drawing the pinned header in dispatchDraw and routing touches to it.
     */
    private boolean headerVisible;
    /**
     * Last decoration passed to addItemDecoration; getScrollOffset and checkFooterVisible cast it
     * to DividerDecoration.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;
    /**
     * Subtracted from the first visible position before updateHeader and added back when the
     * provider is queried; showHeader adds one per call. Example: offset 1 and first visible
     * position 3 give updateHeader(2), which queries getHeaderPosition(3 + 1).
     */
    int positionOffset = 0;
    /**
     * Recomputes the pinned header on every scroll; reset removes it.
     */
    RecyclerView.OnScrollListener defaultScrollListener = new RefreshScrollListener(this);
    private RecyclerView.OnScrollListener scrollListener;
    private ListConfig pullController;
    boolean refreshEnabled;
    private String headerPullText = "Pull to refresh";
    private String headerReleaseText = "Release to refresh";
    private String footerPushText = "Push to refresh";
    private String footerReleaseText = "Release to refresh";
    /**
     * Measured pixel heights of the header and footer rows, 0 until measured; they serve as
     * controller thresholds and as the margins that hide the rows.
     */
    private int headerHeight = 0;
    private int footerHeight = 0;
    /**
     * touchDown is set on ACTION_DOWN while a refresh listener exists, and only setTouchDown
     * clears it; dispatchTouchEvent reports SCROLL_END only while it is false.
     */
    boolean loading = false;
    boolean touchDown = false;
    StringEventListener refreshListener;
    /**
     * Params this view applies to itself: MATCH_PARENT with 2px margins by default, changed by
     * setMargins, setWrapContent and setHeight, and applied by applyLayoutParams or setHeight.
     */
    private LinearLayout.LayoutParams layoutParams;

    static {
        int[] focusedState = {android.R.attr.state_focused};
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);

        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setDrawingCacheBackgroundColor(0);
        setFocusableInTouchMode(false);

        layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.topMargin = 2;
        layoutParams.leftMargin = 2;

        // Read here because it depends on the device's display density.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Makes v the pinned header and gives it a size before dispatchDraw paints it, since it is not
     * a child and gets no normal layout pass. It is measured at this list's exact width with
     * unbounded height, then laid out at top 0. A FlexContainer first gets wrap-content height and
     * this list's measured height as its explicit height. A null v is ignored and the previous
     * header stays.
     */
    private void attachHeaderView(View v) {
        if (v != null) {
            headerView = v;
            if (headerView instanceof FlexContainer) {
                ((FlexContainer) headerView).markWrapContentHeight(true);
                ((FlexContainer) headerView).setExplicitHeight(getMeasuredHeight());
            }
            measureChild(headerView,
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0,
                    headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    /**
     * Default look for a row label: black 14sp normal text on the same opaque RGB 234,243,248 used
     * by the background fallbacks and footerLayout. A null view, as before init, is ignored.
     */
    private void styleTextView(TextView textView) {
        if (textView != null) {
            textView.setTextColor(this.getResources().getColor(android.R.color.black));
            textView.setTextSize(14.0f);
            textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            textView.setBackgroundColor(Color.argb(255, 234, 243, 248));
        }
    }

    /**
     * Reports whether the list can still move for a drag whose sign comes from y - lastY. A
     * negative value needs unseen items below or a last child reaching past the bottom padding, a
     * positive value needs a first position above 0 or a first child above the top padding, and 0
     * accepts either. No children, layout manager, adapter or items means false. Example: 20
     * items, first visible 5 and 8 children give childEdge 13 < 20, so an upward drag can scroll.
     */
    private boolean canScroll(int direction) {
        int count = getChildCount();
        if (count == 0 || getLayoutManager() == null || getAdapter() == null
                || getAdapter().getItemCount() == 0) {
            return false;
        }
        boolean ret = false;
        int firstPosition;
        // The cast requires a LinearLayoutManager; any other manager throws ClassCastException
        // here.
        firstPosition = ((LinearLayoutManager) getLayoutManager())
                .findFirstVisibleItemPosition();

        int lastBottom = getChildAt(count - 1).getBottom();
        // One past the last visible adapter position, assuming the children are consecutive items.
        final int childEdge = count + firstPosition;
        int firstScreenTop = getChildAt(0).getTop();

        if (direction < 0) {
            if (childEdge < getAdapter().getItemCount()
                    || lastBottom > getHeight() - getPaddingBottom()) {
                ret = true;
            }
        } else if (direction > 0) {
            if (firstPosition > 0
                    || firstScreenTop < getPaddingTop()) {
                ret = true;
            }
        } else {
            if (childEdge < getAdapter().getItemCount()
                    || lastBottom > getHeight() - getPaddingBottom()
                    || firstPosition > 0
                    || firstScreenTop < getPaddingTop()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * A negative top margin slides the header row up by that many pixels, hiding it above the
     * list. The cast holds because init gives headerLayout RecyclerView.LayoutParams, a
     * MarginLayoutParams subclass.
     */
    private void setHeaderMargin(int margin) {
        MarginLayoutParams p =
                (MarginLayoutParams) headerLayout.getLayoutParams();
        p.setMargins(0, margin, 0, 0);
        headerLayout.setLayoutParams(p);
        requestLayout();
    }

    /**
     * Same as setHeaderMargin but on the footer's bottom margin, where a negative value pushes the
     * row below the list.
     */
    private void setFooterMargin(int margin) {
        MarginLayoutParams p =
                (MarginLayoutParams) footerLayout.getLayoutParams();
        p.setMargins(0, 0, 0, margin);
        footerLayout.setLayoutParams(p);
        requestLayout();
    }

    /**
     * Measures a view that may not be laid out, to read its natural height. With parent spec 0,
     * meaning UNSPECIFIED with size 0, a MATCH_PARENT or WRAP_CONTENT width stays unbounded and a
     * fixed pixel width is exact. A positive height is exact, and anything else is unbounded, so
     * the result is the content height. Missing params default to MATCH_PARENT by WRAP_CONTENT.
     */
    private static void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int height = p.height;
        int childHeightSpec;
        if (height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(width, childHeightSpec);
    }

    /**
     * A drawable wins over the fallback color. When a style is also present, its text color is set
     * first and then its full style is applied over the label. Before init headerText is null and
     * nothing happens.
     */
    private void applyHeaderBackground() {
        if (headerText != null) {
            if (headerDrawable != null) {
                headerText.setBackgroundDrawable(headerDrawable);
                if (headerBackground != null) {
                    headerText.setTextColor(headerBackground.getTextColor());
                    headerBackground.applyFullStyle(headerText);
                }
            } else {
                headerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    private void applyFooterBackground() {
        if (footerText != null) {
            if (footerDrawable != null) {
                footerText.setBackgroundDrawable(footerDrawable);
                if (footerBackground != null) {
                    footerText.setTextColor(footerBackground.getTextColor());
                    footerBackground.applyFullStyle(footerText);
                }
            } else {
                footerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    /**
     * With the header enabled, returns -1 when there is no second child and 0 otherwise. With it
     * disabled, returns the first child's top minus the top padding, e.g. top 10 with padding 16
     * gives -6.
     */
    private int getHeaderOffset() {
        int offset = 0;
        if (pullController.isHeaderEnabled()) {
            if (getChildAt(1) == null) {
                offset = -1;
            }
        } else {
            View child = getChildAt(0);
            if (child != null) {
                offset = child.getTop() - getPaddingTop();
            }
        }
        return offset;
    }

    /**
     * Treats the list as at the bottom only when the last child's bottom plus divider height
     * equals the manager height exactly. With no decoration, nothing is added, so the bottom
     * must be at the edge.
     */
    private boolean checkFooterVisible() {
        boolean atBottom = false;
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        View lastView = manager.getChildAt(manager.getChildCount() - 1);
        if (lastView == null) {
            atBottom = false;
        } else {
            int dividerOffset;
            if (itemDecoration != null) {
                dividerOffset = ((DividerDecoration) itemDecoration).getDividerHeight();
            } else {
                dividerOffset = 0;
            }

            // Needs an exact match, so a last child overshooting by one pixel does not count as
            // the bottom.
            int bottomOffset = lastView.getBottom() + dividerOffset;
            if (bottomOffset == manager.getHeight()) {
                // Side effect: shows the footer row, which isSubPhaseEnabled relies on after the
                // match.
                if (pullController.isFooterEnabled()) {
                    footerContainer.setVisibility(VISIBLE);
                }
                atBottom = true;
            }
        }
        return atBottom;
    }

    /**
     * Header phase codes map to labels: 1 shows the pull text and 2 the release text. 3 shows the
     * refreshing text and puts the controller back to phase 0. Any other code clears the label.
     * Needs init for headerText and offsetHandler.
     */
    @Override
    public final void onPhaseChanged(int state) {
        String displayText = "";
        switch (state) {
            case 1: {
                displayText = headerPullText;
                break;
            }
            case 2: {
                displayText = headerReleaseText;
                break;
            }
            case 3: {
                displayText = "Refresh .. ";
                offsetHandler.setPhase(0);
                break;
            }
            default: {
                break;
            }
        }
        headerText.setText(displayText);
    }

    /**
     * Footer counterpart of onPhaseChanged, using codes 5, 6 and 7, with 7 resetting the
     * controller's sub-phase to 4.
     */
    @Override
    public final void onSubPhaseChanged(int state) {
        String displayText = "";
        switch (state) {
            case 5: {
                displayText = footerPushText;
                break;
            }
            case 6: {
                displayText = footerReleaseText;
                break;
            }
            case 7: {
                displayText = "Refresh .. ";
                offsetHandler.setSubPhase(4);
                break;
            }
            default: {
                break;
            }
        }
        footerText.setText(displayText);
    }

    /**
     * Margin is -offset - headerHeight. Example: height 60 and offset -20 give -40, exposing 20px
     * of the row. An offset of 0 leaves the margin as it was.
     */
    @Override
    public final void onScrollBy(int offset) {
        if (pullController.isHeaderEnabled() && offset != 0) {
            setHeaderMargin(-offset - headerHeight);
        }
    }

    /**
     * Applies the offset as the bottom margin unchanged, 0 included.
     */
    @Override
    public final void onSubScrollBy(int offset) {
        if (pullController.isFooterEnabled()) {
            setFooterMargin(offset);
        }
    }

    /**
     * Measures at this list's current measured width exactly and unbounded height; before the
     * first measure that width is 0. Null gives 0.
     */
    public final int measureViewHeight(View v) {
        int h = 0;
        if (v != null) {
            int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChild(v, childWidthSpec, childHeightSpec);
            h = v.getMeasuredHeight();
        }
        return h;
    }

    /**
     * @param background - Set background theme.
     */
    public final void setBackgroundTheme(WidgetStyle background) {
        if (background != null) {
            setBackgroundDrawable(background.getStyledBackground(true));
        } else {
            setBackgroundDrawable(null);
        }
    }

    /**
     * Sets the visibility directly on the underlying view.
     *
     * @param visibility The new visibility, one of #VISIBLE, #INVISIBLE or #GONE
     */
    public final void setVisibilityCompat(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Keeps the style for init if called earlier; after init it also re-measures the header row
     * and passes the new height to the controller as its threshold. A null style falls back to the
     * default label look.
     */
    public final void setHeaderBackground(WidgetStyle background) {
        headerBackground = background;
        if (background != null) {
            headerDrawable = background.createBackgroundDrawable();
            applyHeaderBackground();
        } else {
            headerDrawable = null;
            styleTextView(headerText);
        }

        if (headerLayout != null) {
            measureView(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
            if (offsetHandler != null) {
                offsetHandler.setPhaseThreshold(headerHeight);
            }
        }
    }

    static void setTouchDown(PullToRefreshRecyclerView view, boolean down) {
        view.touchDown = down;
    }

    /**
     * Setters below only store their argument; nothing reads it until touch or measure events
     * arrive.
     */
    public final void setStateListener(TouchStateListener listener) {
        stateListener = listener;
    }

    public final void setHeaderProvider(HeaderProvider provider) {
        headerProvider = provider;
    }

    /**
     * Each call adds a fresh ScrollPhaseListener and keeps only the latest in scrollListener,
     * which is the one cleanup removes. A non-null listener also enables the ACTION_DOWN/UP
     * tracking in dispatchTouchEvent.
     */
    public final void setRefreshListener(StringEventListener listener) {
        refreshListener = listener;
        scrollListener = new ScrollPhaseListener(this);
        this.addOnScrollListener(scrollListener);
    }

    /**
     * Remembers only the most recent decoration; the casts elsewhere need it to be a
     * DividerDecoration.
     */
    @Override
    public void addItemDecoration(ItemDecoration decor) {
        itemDecoration = decor;
        super.addItemDecoration(decor);
    }

    /**
     * Passes the key through the app's localized-string lookup. A null key or a null lookup result
     * restores the built-in English default. The three setters after this one follow the same rule
     * for their own label.
     */
    public final void setPullText(String text) {
        if (text != null) {
            text = (String) AppConfig
                    .getInstance(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{text});
            if (text != null && text.length() >= 0) {
                headerPullText = text;
                return;
            }
        }
        headerPullText = "Pull to refresh";
    }

    /**
     * Header release label, same lookup and default rule as setPullText.
     */
    public final void setReleaseText(String text) {
        if (text != null) {
            text = (String) AppConfig
                    .getInstance(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{text});
            if (text != null && text.length() >= 0) {
                headerReleaseText = text;
                return;
            }
        }
        headerReleaseText = "Release to refresh";
    }

    /**
     * Footer push label, same rule.
     */
    public final void setPushText(String text) {
        if (text != null) {
            text = (String) AppConfig
                    .getInstance(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{text});
            if (text != null && text.length() >= 0) {
                footerPushText = text;
                return;
            }
        }
        footerPushText = "Push to refresh";
    }

    /**
     * Footer release label, same rule.
     */
    public final void setReleaseFooterText(String text) {
        if (text != null) {
            text = (String) AppConfig
                    .getInstance(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{text});
            if (text != null && text.length() >= 0) {
                footerReleaseText = text;
                return;
            }
        }
        footerReleaseText = "Release to refresh";
    }

    /**
     * Footer counterpart of setHeaderBackground, updating the controller's sub-threshold.
     */
    public final void setFooterBackground(WidgetStyle background) {
        footerBackground = background;
        if (background != null) {
            footerDrawable = background.createBackgroundDrawable();
            applyFooterBackground();
        } else {
            footerDrawable = null;
            styleTextView(footerText);
        }

        if (footerLayout != null) {
            measureView(footerLayout);
            footerHeight = footerLayout.getMeasuredHeight();
            if (offsetHandler != null) {
                offsetHandler.setSubThreshold(footerHeight);
            }
        }
    }

    /**
     * Builds each row as container, then layout, then label, styled from any background set
     * earlier, and then the PullController at phase 0 and sub-phase 4. Views use the application
     * context. Call it before showHeader, showFooter, the phase callbacks or isSubPhaseEnabled,
     * which all read the fields set here.
     */
    public final void init(ListConfig controller) {
        pullController = controller;

        Context c = KonyMain.getAppContext();

        headerContainer = new LinearLayout(c);
        // Fixed view ids for the six row views.
        headerContainer.setId(549);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        headerLayout = new LinearLayout(c);
        headerLayout.setId(550);
        headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        headerText = new TextView(c);
        headerText.setId(551);
        LinearLayout.LayoutParams textParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        headerText.setLayoutParams(textParams);
        headerText.setGravity(Gravity.LEFT |
                Gravity.CENTER_VERTICAL);
        headerText.setPadding(25, 3, 0, 3);
        if (headerDrawable != null) {
            applyHeaderBackground();
        } else {
            styleTextView(headerText);
        }
        headerLayout.addView(headerText);
        headerContainer.addView(headerLayout);

        footerContainer = new LinearLayout(c);
        footerContainer.setId(552);
        footerContainer.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        footerLayout = new LinearLayout(c);
        footerLayout.setId(553);
        footerLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
        footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        footerText = new TextView(c);
        footerText.setId(554);
        // Shares the header label's params object rather than a copy.
        footerText.setLayoutParams(textParams);
        footerText.setGravity(Gravity.LEFT |
                Gravity.CENTER_VERTICAL);
        footerText.setPadding(25, 3, 0, 3);
        if (footerDrawable != null) {
            applyFooterBackground();
        } else {
            styleTextView(footerText);
        }
        footerLayout.addView(footerText);
        footerContainer.addView(footerLayout);

        offsetHandler = new PullController(this);
        // The heights are measured only when a row layout exists, so on a first init both
        // thresholds are 0 until showHeader, showFooter or a background setter re-measures.
        offsetHandler.setPhaseThreshold(headerHeight);
        offsetHandler.setSubThreshold(footerHeight);
        offsetHandler.setPhase(0);
        offsetHandler.setSubPhase(4);
    }

    /**
     * @param values Set the margins.
     */
    public final void setMargins(int[] values) {
        layoutParams.leftMargin = values[0];
        layoutParams.topMargin = values[1];
        layoutParams.rightMargin = values[2];
        layoutParams.bottomMargin = values[3];
    }

    /**
     * @param value Set the wrap_content.
     */
    public final void setWrapContent(boolean value) {
        wrapContent = value;
        if (wrapContent) {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * @param position Set current view offset
     */
    public final void updateHeader(int position) {
        if (position < 0 || headerProvider == null) {
            headerVisible = false;
        } else {
            int nextIndex = position + 1;
            int childCount = getChildCount();
            int action;

            if (nextIndex < 0 || childCount == 0) {
                action = 0;
            } else {
                int firstHeader = headerProvider.getHeaderPosition(nextIndex + positionOffset);
                if (firstHeader == -1) {
                    action = 0;
                } else if (firstHeader == -1 || nextIndex != firstHeader) {
                    action = 1;
                } else {
                    action = 2;
                }
            }

            View v;
            switch (action) {
                case 0: {
                    headerVisible = false;
                    break;
                }
                case 1: {
                    if (headerProvider != null) {
                        // Queried with the bare position, unlike the offset-adjusted lookup above.
                        int newHeaderPosition = headerProvider.getHeaderPosition(position);
                        if (headerPosition != newHeaderPosition) {
                            v = headerProvider.getHeaderView(position);
                            if (v != null) {
                                attachHeaderView(v);
                            }
                        } else if (headerView != null && headerView.getTop() != 0) {
                            headerView.layout(0, 0,
                                    headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
                        }
                        headerPosition = newHeaderPosition;
                        headerVisible = true;
                    }
                    break;
                }
                case 2: {
                    if (headerProvider != null) {
                        if (headerView == null) {
                            v = headerProvider.getHeaderView(position);
                            if (v != null) {
                                attachHeaderView(v);
                                headerVisible = true;
                            }
                        }

                        View childAt0 = getChildAt(0);
                        if (childAt0 != null) {
                            int childAt0Bottom = childAt0.getBottom();
                            int headerViewHeight = (headerView != null) ? headerView.getHeight() : 0;
                            // Example: first child bottom 30 and header height 50 give offsetY
                            // -20, so the header spans -20 to 30 and looks pushed out by the next
                            // section.
                            int offsetY = (childAt0Bottom < headerViewHeight) ? (childAt0Bottom - headerViewHeight) : 0;
                            int possibleHeaderPosition = headerProvider.getHeaderPosition(position);
                            if (headerPosition != possibleHeaderPosition) {
                                v = headerProvider.getHeaderView(position);
                                if (v != null) {
                                    attachHeaderView(v);
                                }
                            }
                            if (headerView != null && headerView.getTop() != offsetY) {
                                headerView.layout(0, offsetY,
                                        headerView.getMeasuredWidth(), offsetY + headerView.getMeasuredHeight());
                            }
                            headerPosition = possibleHeaderPosition;
                            headerVisible = true;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * @param values Set the paddings.
     */
    public final void setPaddings(int[] values) {
        // Copies in order; more than four values throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; ++i) {
            paddings[i] = values[i];
        }
    }

    public final void setPositionOffset(int offset) {
        positionOffset = offset;
    }

    /**
     * Drops the pinned header, offset and listeners, and unhooks both drawables so they no longer
     * call back into this view. The containers and touch handler become null, so the footer
     * methods need init to run again first.
     */
    public final void cleanup() {
        positionOffset = 0;
        reset();
        if (scrollListener != null) {
            removeOnScrollListener(scrollListener);
        }
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        if (headerDrawable != null) {
            headerDrawable.setCallback(null);
        }
        if (footerDrawable != null) {
            footerDrawable.setCallback(null);
        }
        headerContainer = null;
        footerContainer = null;
        touchHandler = null;
    }

    /**
     * The four settle and drag-end callbacks only forward to the ListConfig and, unlike the other
     * callbacks, are skipped before init.
     */
    @Override
    public final void onPhaseSettled() {
        if (pullController != null) {
            pullController.onHeaderPulled();
        }
    }

    @Override
    public final void onSubPhaseSettled() {
        if (pullController != null) {
            pullController.onFooterPulled();
        }
    }

    @Override
    public final void onDragEnd() {
        if (pullController != null) {
            pullController.onHeaderReleased();
        }
    }

    @Override
    public final void onSubDragEnd() {
        if (pullController != null) {
            pullController.onFooterReleased();
        }
    }

    /**
     * @return the header offset when the first item is visible,
     * 1 when the header was hidden, -1 otherwise.
     */
    @Override
    public final int getScrollOffset() {
        int res = -1;
        int firstChildIndex =
                ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (firstChildIndex == 0) {
            res = getHeaderOffset();
        } else if (firstChildIndex == 1) {
            // Without a decoration this is -1, which is never 0, so the branch below always resets
            // the header and returns 1. With a divider of height 0, a second child flush with the
            // top padding falls back to getHeaderOffset.
            int separatorHeight;
            if (itemDecoration != null) {
                separatorHeight = ((DividerDecoration) itemDecoration).getDividerHeight();
            } else {
                separatorHeight = -1;
            }
            View v1 = getChildAt(1);
            if (separatorHeight != 0 || (v1 == null || v1.getTop() - getPaddingTop() != 0)) {
                resetPhase();
                res = 1;
            } else {
                res = getHeaderOffset();
            }
        }

        return res;
    }

    @Override
    public final boolean isPhaseEnabled() {
        // A pull may start when the header is enabled and item 0 is fully visible, or when the
        // relevant child (1 with the header, 0 without) sits exactly at the top padding.
        View v;
        if (pullController.isHeaderEnabled()) {
            if (((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                return true;
            }
            v = getChildAt(1);
        } else {
            v = getChildAt(0);
        }

        return (v != null && v.getTop() - getPaddingTop() == 0);
    }

    @Override
    public final boolean isSubPhaseEnabled() {
        boolean result;
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // One past the last visible position. Example: first visible 6 with 4 children gives 10,
        // equal to 10 items, so the list is at its end.
        int lastVisibleItemPosition =
                manager.getChildCount() + manager.findFirstVisibleItemPosition();
        int itemCount = manager.getItemCount();

        if (lastVisibleItemPosition == itemCount) {
            if (pullController.isFooterEnabled()) {
                footerContainer.setVisibility(VISIBLE);
                result = true;
            } else {
                result = checkFooterVisible();
            }
        } else if (pullController.isFooterEnabled() && lastVisibleItemPosition == itemCount - 1) {
            result = checkFooterVisible();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the first child's height, not a scroll distance, or -1 with no children; resetPhase
     * compares it with headerHeight.
     */
    @Override
    public final int getScrollPosition() {
        View child = getChildAt(0);
        return (child != null) ? child.getHeight() : -1;
    }

    @Override
    public final void resetPhase() {
        // Subtracts both the laid-out and the measured height, e.g. 60 + 60 gives -120, so the row
        // is hidden even if the two differ.
        setHeaderMargin(-(headerLayout.getHeight() + headerHeight));

        // Scrolls back to item 0 when it is first visible and taller than the header row.
        if (pullController.isHeaderEnabled() && getScrollPosition()
                > headerHeight && ((LinearLayoutManager) getLayoutManager())
                .findFirstVisibleItemPosition() == 0) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPosition(0);
        }
    }

    @Override
    public final void resetSubPhase() {
        // INVISIBLE, unlike GONE, keeps the footer's space while hiding it until isSubPhaseEnabled
        // shows it again.
        setFooterMargin(-(footerLayout.getHeight() + footerHeight));
        footerContainer.setVisibility(INVISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas paramCanvas) {
        // Painted after the children so the pinned header covers the top rows.
        super.dispatchDraw(paramCanvas);
        if ((headerVisible) && (headerView != null)) {
            drawChild(paramCanvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (headerVisible && headerView != null) {
            // Hit-tests in the same coordinates as the header's hit rect by adding the list's
            // scroll.
            int x = (int) ev.getX() + getScrollX();
            int y = (int) ev.getY() + getScrollY();
            Rect rect = new Rect();
            headerView.getHitRect(rect);
            if (rect.contains(x, y)) {
                handled = headerView.dispatchTouchEvent(ev);
                // A consumed touch returns early, so the list never sees it; ACTION_UP (1)
                // triggers a redraw.
                if (handled) {
                    if (ev.getAction() == 1) {
                        invalidate();
                    }
                    return handled;
                }
            }
        }
        handled = super.dispatchTouchEvent(ev);
        // SCROLL_END goes out on UP or CANCEL only while touchDown is false.
        if (refreshListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDown = true;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (refreshListener != null && !touchDown) {
                        refreshListener.onEvent(RefreshAction.SCROLL_END);
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Applies the configured layout params once.
     */
    public final void applyLayoutParams() {
        if (!layoutApplied) {
            setLayoutParams(layoutParams);
            layoutApplied = true;
        }
    }

    @Override
    public final long getDefaultWidth() {
        return ConfigReader.getLong("SegUIWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return ConfigReader.getLong("SegUIHeight");
    }

    /**
     * Forces the next updateHeader to fetch a fresh pinned view.
     */
    public final void reset() {
        headerView = null;
        headerPosition = -1;
        removeOnScrollListener(defaultScrollListener);
    }

    @Override
    public final boolean isWrapContent() {
        return wrapContent;
    }

    /**
     * Measures the header row, updates the threshold, hides it by exactly its height, and raises
     * positionOffset so that row is not counted as an item. Each call adds one more.
     */
    public final void showHeader() {
        measureView(headerLayout);
        headerHeight = headerLayout.getMeasuredHeight();
        if (offsetHandler != null) {
            offsetHandler.setPhaseThreshold(headerHeight);
        }
        setHeaderMargin(-headerHeight);
        ++positionOffset;
    }

    /**
     * Null before init and after cleanup.
     */
    public final View getHeaderContainer() {
        if (headerContainer != null) {
            return headerContainer;
        } else {
            return null;
        }
    }

    public final View getFooterContainer() {
        if (footerContainer != null) {
            return footerContainer;
        } else {
            return null;
        }
    }

    /**
     * Hides the footer below the list until isSubPhaseEnabled or checkFooterVisible makes it
     * visible.
     */
    public final void showFooter() {
        measureView(footerLayout);
        footerHeight = footerLayout.getMeasuredHeight();
        if (offsetHandler != null) {
            offsetHandler.setSubThreshold(footerHeight);
        }
        setFooterMargin(-footerHeight);
        footerContainer.setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Every event first goes to touchHandler and then to the controller. ACTION_DOWN records the
     * start point and stops the parent from intercepting. On ACTION_MOVE, horizontal travel that
     * beats vertical in total and in this step and passes the slop hands the gesture back to the
     * parent and returns false. Vertical travel past the slop where the list can scroll claims the
     * gesture without asking super. Example: slop 16, dy 30, dx 5 and canScroll give true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchHandler != null) {
            touchHandler.handleTouch(event);
        }
        boolean result = false;
        float y = event.getY();
        float x = event.getX();
        if (offsetHandler != null) {
            offsetHandler.onTouchDown(event);
        }
        if (pullController != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullController.onTouchDown();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int deltaY0 = (int) Math.abs(y - startY);
                int deltaX0 = (int) Math.abs(x - startX);
                boolean canScroll = canScroll((int) (y - lastY));
                int deltaY = (int) Math.abs(y - lastY);
                int deltaX = (int) Math.abs(x - lastX);
                lastY = y;
                lastX = x;
                if (deltaX0 > deltaY0 && deltaX > deltaY
                        && deltaX0 > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return result;
                }
                if (deltaY0 > touchSlop && canScroll) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                lastY = y;
                startY = y;
                lastX = x;
                startX = x;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                break;
            }
        }
        result = super.onInterceptTouchEvent(event);
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Outside a FlexContainer, an UNSPECIFIED dimension (mode 0) is sized to the first child
        // only, e.g. a first row 80 tall gives height 80 however many items exist, while other
        // modes take the spec size.
        if (!(getParent() instanceof FlexContainer)) {
            if (getLayoutManager() != null) {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                int contentHeight = 0;
                int contentWidth = 0;
                if (getChildCount() > 0) {
                    if (widthMode == 0 || heightMode == 0) {
                        View v = getChildAt(0);
                        contentWidth = v.getMeasuredWidth();
                        contentHeight = v.getMeasuredHeight();
                    }
                }
                setMeasuredDimension(
                        (widthMode == 0) ? contentWidth : widthSize,
                        (heightMode == 0) ? contentHeight : heightSize);
            }
        }

        // Cleared so updateHeader re-attaches the pinned view against the new measured width.
        headerPosition = -1;
        if (headerProvider != null) {
            // Needs a LinearLayoutManager whenever a provider is set.
            updateHeader(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() - positionOffset);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (pullController != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullController.onTouchDown();
        }
        // Swipe state 1 ending in ACTION_UP reports onSwipeEnd with the codes shown.
        if (stateListener != null && stateListener.getSwipePosition() == 1
                && event.getAction() == MotionEvent.ACTION_UP) {
            stateListener.onSwipeEnd(2, -1, -1);
        }
        // After init the controller sees each event and super then scrolls.
        if (offsetHandler != null) {
            offsetHandler.onTouch(event);
        } else {
            // Before init, a swipe state of 0 or 1 goes straight to super. A MOVE the list cannot
            // follow releases the parent and returns false without calling super.
            if (getAdapter() != null && getChildCount() > 0) {
                if (stateListener != null && (stateListener.getSwipePosition() == 0
                        || stateListener.getSwipePosition() == 1)) {
                    return super.onTouchEvent(event);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (getParent() != null) {
                            float y = event.getY();
                            boolean canScroll = canScroll((int) (y - lastY));
                            lastX = event.getX();
                            lastY = y;
                            if (canScroll) {
                                break;
                            }

                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            return result;
                        }
                }
            }
        }
        result = super.onTouchEvent(event);
        return result;
    }

    /**
     * @param height The height value to be configed.
     */
    public final void setHeight(int height) {
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        post(new RelayoutTask(this));
    }
}
