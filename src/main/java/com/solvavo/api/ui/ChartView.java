/*
 * Wraps a chart view built by a chart engine that the constructor loads by class name, and throws
 * if that engine cannot be created. Callers set the data set, renderer, chart type, margins and
 * padding, then call build, which asks the engine for the view once, sizes this layout to 200
 * density-independent pixels tall and adds the chart to fill it. The setters must come before
 * build, because build reads the data set, renderer and type only once.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.chartinterface.IXYMultiSeriesDataSet;
import com.solvavo.chartinterface.IXYMultiSeriesRenderer;
import com.solvavo.chartinterface.KonyChartInterface;

/*****************************************************************************************
*
*    This widget wraps any chart engine that follows the KonyChartInterface specifications
*
******************************************************************************************/

public final class ChartView extends LinearLayout {

    /**
     * Null until build asks the engine for it.
     */
    private View chartView;
    private IXYMultiSeriesDataSet seriesDataset;
    private IXYMultiSeriesRenderer seriesRenderer;
    /**
     * Passed to the engine unchanged; stays 0 if setType is never called.
     */
    private int chartType;
    /**
     * Replaced by a new fixed-height instance in build, so only the margin totals carry over from
     * the constructor's instance.
     */
    private LinearLayout.LayoutParams layoutParams = null;
    /**
     * Margin values of the widget in all directions. The matrix contains values
     * in pixels in the order: left, top, right, bottom
     */
    private int margins[] = { 0, 0, 0, 0 };
    /**
     * Running totals in the same left, top, right, bottom order as the margins.
     */
    private int padding[] = { 0, 0, 0, 0 };
    /**
     * Keeps build from running twice.
     */
    private boolean built = false;
    private Context mContext;
    private KonyChartInterface mChartEngine = null;

    /**
     * Constructor. Loads the chart engine.
     * 
     * @param context
     */
    public ChartView(final Context context) {
        super(context);
        mContext = context;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mChartEngine = createChartEngine();
        if (mChartEngine == null) {
            throw new RuntimeException("Chart Engine Not Initialized");
        }
    }

    public static void cleanup() {
    }

    /**
     * Creates the engine through its no-argument constructor. The three reflective failures caught
     * here print a stack trace and return null, which makes the constructor throw. A loaded class
     * that is not a KonyChartInterface fails the cast with a ClassCastException instead.
     */
    private static KonyChartInterface createChartEngine() {
        KonyChartInterface chartEnginIntrface = null;

        try {

            Class<?> claz = Class
                    .forName("com.solvavo.chartenginterface.AChartEngineInterface");
            if (claz != null) {
                chartEnginIntrface = (KonyChartInterface) claz.newInstance();
            }

        }  catch (ClassNotFoundException e) {
            e.printStackTrace();
        }  catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return chartEnginIntrface;
    }

    public final void setDataSet(IXYMultiSeriesDataSet dataset) {
        seriesDataset = dataset;
    }

    public final void setRenderer(IXYMultiSeriesRenderer renderer) {
        seriesRenderer = renderer;
    }

    /**
     * Adds to the totals rather than replacing them, so calling this twice with {5, 0, 5, 0} gives
     * {10, 0, 10, 0}. The array needs at least four entries.
     */
    public final void addMargins(final int margins[]) {
        for (int i = 0; i < 4; i++) {
            this.margins[i] = this.margins[i] + margins[i];
        }
        // These margins go to layoutParams; build carries them over to the layout params it
        // creates.
        layoutParams.setMargins(this.margins[0], this.margins[1],
                this.margins[2], this.margins[3]);
    }

    /**
     * Accumulates like addMargins, but applies the totals to this view straight away.
     */
    public final void addPadding(final int padding[]) {
        for (int i = 0; i < 4; i++) {
            this.padding[i] = this.padding[i] + padding[i];
        }
        this.setPadding(this.padding[0], this.padding[1], this.padding[2],
                this.padding[3]);
    }

    public final void build() {
        if (!built) {
            if (chartView == null) {
                chartView = mChartEngine.getChartView(mContext,
                        seriesDataset, seriesRenderer, chartType);
                float scale = this.getContext().getResources()
                        .getDisplayMetrics().density;
                // Density 2.0 gives 400 pixels; the width still wraps its content.
                int height = (int) (200 * scale);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, height);
                layoutParams.setMargins(this.margins[0], this.margins[1],
                        this.margins[2], this.margins[3]);
                this.setLayoutParams(layoutParams);
                // The chart fills this layout, so the 200 dp height set above governs its size.
                this.addView(chartView,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
            }
            built = true;
        }
    }

    public final KonyChartInterface getChartEngine() {
        return mChartEngine;
    }

    public final void setType(final int type) {
        chartType = type;
    }
}
