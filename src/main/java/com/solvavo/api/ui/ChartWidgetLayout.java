/*
 * Hosts a chart view supplied by a KGLChartInterfaceJson instance, which is given the widget id at
 * construction. Margins, weight and the match-parent flags all edit one LayoutParams object, and
 * build applies that object both to this layout and to the chart child it adds. Unless lockSize
 * was called first, build sets the height from the screen's longer side less 100 pixels, reduced
 * by the chart's height percentage when that gives a smaller positive size. As a
 * BrowserSizeProvider it also reports a default width and height read from configuration.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;

/*****************************************************************************************
*
*    Hosts the view supplied by a KGLChartInterfaceJson chart library.
******************************************************************************************/

public final class ChartWidgetLayout extends LinearLayout implements BrowserSizeProvider{

    private View chartView = null;
    /**
     * Also used as the chart child's params in build, so changes made before build reach both
     * views.
     */
    private LinearLayout.LayoutParams layoutParams = null;
    private boolean built = false;
    private Rect padding = null;
    /**
     * Margin values of the widget in all directions, in pixels.
     */
    private Rect margins = null;
    /**
     * Set by lockSize; when true, build keeps whatever height setMatchParentHeight chose.
     */
    private boolean sizeLocked = false;
    private Context mContext = null;
    private KGLChartInterfaceJson chartInterface = null;

    /**
     * Constructor. Attaches the widget id to the chart library interface.
     *
     * @param context
     */
    public ChartWidgetLayout(final Context context,final  KGLChartInterfaceJson chartLibInterface,final String widgetID) {
        super(context);
        mContext = context;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        chartInterface = chartLibInterface;
        // The id is set here, before build makes any getChartView call.
        chartInterface.SetWidgetID(widgetID);
    }

    public final void setMatchParentHeight(final boolean matchParentHeight) {
        layoutParams.height = matchParentHeight ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Does nothing before build has created the chart view.
     */
    public final void setChartVisibility(final int visibility) {
        if (chartView != null) {
            chartView.setVisibility(visibility);
        }
    }

    /**
     * Replaces any earlier margins rather than adding to them. The array order is left, top,
     * right, bottom, and it needs at least four entries.
     */
    public final void setMargins(final int[] margins_) {
        margins = new Rect();
        margins.left = margins_[0];
        margins.top = margins_[1];
        margins.right = margins_[2];
        margins.bottom = margins_[3];
        layoutParams.setMargins(margins.left,
                 margins.top,
                 margins.right,
                 margins.bottom);
    }

    /**
     * This overload takes an array and passes its four values on to View's four-argument
     * setPadding.
     */
    public final void setPadding(final int[] padding_) {
        padding = new Rect();
        padding.left = padding_[0];
        padding.top = padding_[1];
        padding.right = padding_[2];
        // Padding is stored in the rect and applied to this layout.
        padding.bottom = padding_[3];
        this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    public final void build() {
        if (!built) {

            if (chartView == null) {
                // If the library returns null, nothing is added below, but the layout is still
                // marked built.
                chartView = chartInterface.getChartView(this.mContext);
            }
            if (!this.sizeLocked) {
                DisplayMetrics metrics = new DisplayMetrics();
                metrics = this.getContext().getResources()
                                           .getDisplayMetrics();

                // Default chart size is based on the largest side of the Screen
                float height = metrics.heightPixels;
                float width = metrics.widthPixels;
                // For example, a 1080 by 1920 screen gives 1920 - 100 = 1820 pixels.
                float chartSize = height > width ? (height -100) : (width -100);
                // GetChartHeight is taken as a percentage of that default. A result that is not
                // positive, or not smaller than the default, leaves the default in place.
                float scaledSize = chartInterface.GetChartHeight() / 100 * chartSize;
                // use the percentage size only if it is positive and smaller than the default
                if(scaledSize > 0 && scaledSize < chartSize)
                {
                    chartSize = scaledSize;
                }
                layoutParams.height = (int) chartSize;
            }

            this.setLayoutParams(layoutParams);
            if (chartView != null) {
                // The child shares this layout's params object, including its margins and computed
                // height.
                this.addView(chartView,
                        this.layoutParams);
            }
            built = true;
        }
    }

    /**
     * Only affects a later call to build.
     */
    public final void lockSize() {
        this.sizeLocked = true;
    }
    
    @Override
    public final long getDefaultWidth() {
        long width = ConfigReader.readLong("ChartWidth");
        return(width);
    }
    
    @Override
    public final long getDefaultHeight() {
        // When the percentage is strictly between 0 and 100, the configured value is read as the
        // bits of a double, scaled and stored back as double bits. For example, 400.0 at 50
        // becomes 200.0. Otherwise the raw configured value is returned.
        double percentage = chartInterface.GetChartHeight();
        long height = ConfigReader.readLong("ChartHeight");
        // if percentage is less than 100 (%)
        if(percentage > 0 && percentage < 100)
        {
            height= Double.doubleToLongBits( (
                    (Double.longBitsToDouble(height) * percentage) / 100));
        }
        return(height);
    }
    
    public final void setWeight(final float weight) {
        // Takes effect once build applies the params.
        this.layoutParams.weight = weight;
    }
    
    public final void setMatchParentWidth(final boolean matchParentWidth) {
        this.layoutParams.width = matchParentWidth ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
    }
}
