/*
 * Children run header, placeholder, scroll view, footer; the scroll view takes all height the
 * visible labels leave. onInterceptTouchEvent watches each gesture and claims it once the finger
 * travels past the threshold at the top (header pull, pulling 1) or bottom (footer pull, pulling
 * 2). onTouchEvent then handles the claimed gesture: the first move shows the label in the
 * selected style and calls the pulled hook; release or cancel hides it, restores the normal style
 * and header text, and calls the released hook. A pull can start only after setListConfig.
 */
package app.animation;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.api.ui.ScrollHostView;
import com.solvavo.api.ui.WidgetStyle;

/**
 * Wraps a scroll box's scroll view with a pull header and a pull footer: dragging down at the top
 * shows the header text (turning to the hint once pulled far enough), dragging up at the bottom
 * the footer text, and the list's hooks are told of each pull and release. A placeholder text is
 * shown while the scroll view is empty.
 */
public final class LayoutHost extends LinearLayout {
    private final boolean headerPull;
    private final boolean footerPull;
    private final TextView header;
    private final TextView footer;
    private final TextView placeholder;
    private ScrollHostView scrollView;
    private ListConfig listConfig;
    private String headerText;
    private String hintText;
    private WidgetStyle normalStyle;
    private WidgetStyle selectedStyle;
    private final int threshold;
    private float downY;
    private int pulling;

    public LayoutHost(Context context, boolean headerPull, boolean footerPull, ViewGroup.LayoutParams params) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(params);
        this.headerPull = headerPull;
        this.footerPull = footerPull;
        // Four times the touch slop: a slop of 8 px needs a 32 px drag before a pull starts.
        this.threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        this.header = label(context);
        this.footer = label(context);
        this.placeholder = label(context);
        addView(this.header);
        addView(this.placeholder);
        addView(this.footer);
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    public final void setScrollView(ScrollHostView view) {
        if (this.scrollView != null) {
            removeView(this.scrollView);
        }
        this.scrollView = view;
        // Index 2 falls between placeholder and footer; after removing an old scroll view the
        // index is still right. Height 0 with weight 1 fills the space left over.
        addView(view, 2, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Placeholder visibility is decided only here, so later text changes do not show or hide
        // it.
        this.placeholder.setVisibility(view.getChildCount() == 0 && this.placeholder.getText().length() > 0 ? VISIBLE : GONE);
    }

    public final void setContentLayoutParams(ViewGroup.LayoutParams params) {
        if (this.scrollView != null) {
            this.scrollView.setLayoutParams(new LayoutParams(params.width, 0, 1f));
        }
    }

    /**
     * The direction is not used; the layout stays vertical so the labels stay above and below.
     */
    public final void setScrollDirection(int direction) {
        setOrientation(VERTICAL);
    }

    public final void setListConfig(ListConfig config) {
        this.listConfig = config;
    }

    public final void setHeaderText(String text) {
        // Kept so a release can restore it after the hint replaced it.
        this.headerText = text;
        this.header.setText(text);
    }

    public final void setFooterText(String text) {
        this.footer.setText(text);
    }

    public final void setPlaceholderText(String text) {
        this.placeholder.setText(text);
    }

    public final void setHintText(String text) {
        this.hintText = text;
    }

    public final void setNormalStyle(WidgetStyle style) {
        this.normalStyle = style;
        applyStyle(style);
    }

    public final void setSelectedStyle(WidgetStyle style) {
        this.selectedStyle = style;
    }

    private void applyStyle(WidgetStyle style) {
        if (style != null) {
            style.applyColorStyle(this.header);
            style.applyColorStyle(this.footer);
        }
    }

    private boolean atTop() {
        return this.scrollView == null || this.scrollView.getScrollY() <= 0;
    }

    private boolean atBottom() {
        if (this.scrollView == null || this.scrollView.getChildCount() == 0) {
            return true;
        }
        // At the bottom when the scroll offset plus visible height reaches the content height:
        // offset 400, height 600, content 1000 gives 1000 >= 1000.
        return this.scrollView.getScrollY() + this.scrollView.getHeight() >= this.scrollView.getChildAt(0).getHeight();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // The down event is never intercepted, so the scroll view still gets it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.downY = event.getY();
            this.pulling = 0;
            if (this.listConfig != null) {
                this.listConfig.onTouchDown();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && this.listConfig != null) {
            float dy = event.getY() - this.downY;
            // dy above zero means the finger moved down; the header is tested first.
            if (dy > this.threshold && atTop() && this.headerPull && this.listConfig.isHeaderEnabled()) {
                this.pulling = 1;
                // Returning true takes the rest of the gesture from the scroll view and sends it
                // to onTouchEvent.
                return true;
            }
            if (-dy > this.threshold && atBottom() && this.footerPull && this.listConfig.isFooterEnabled()) {
                this.pulling = 2;
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // pulling is non-zero only when listConfig was set, so the hook calls below have a config.
        if (this.pulling == 0) {
            return super.onTouchEvent(event);
        }
        TextView label = this.pulling == 1 ? this.header : this.footer;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The visibility check makes the style, hint and pulled hook run once per pull.
                if (label.getVisibility() != VISIBLE) {
                    label.setVisibility(VISIBLE);
                    applyStyle(this.selectedStyle);
                    if (this.pulling == 1) {
                        if (this.hintText != null) {
                            this.header.setText(this.hintText);
                        }
                        this.listConfig.onHeaderPulled();
                    } else {
                        this.listConfig.onFooterPulled();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                label.setVisibility(GONE);
                // The header text is restored even after a footer pull.
                this.header.setText(this.headerText);
                applyStyle(this.normalStyle);
                if (this.pulling == 1) {
                    this.listConfig.onHeaderReleased();
                } else {
                    this.listConfig.onFooterReleased();
                }
                this.pulling = 0;
                return true;
            default:
                // While pulling, other actions are consumed too.
                return true;
        }
    }
}
