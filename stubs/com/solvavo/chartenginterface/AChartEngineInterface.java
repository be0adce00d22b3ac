/*
 * Stand-in for the chart engine that ChartView loads by name (a renderer): gives a plain view that
 * keeps the data set, renderer settings and chart type it was built from.
 */
package com.solvavo.chartenginterface;

import android.content.Context;
import android.view.View;

import com.solvavo.chartinterface.IXYMultiSeriesDataSet;
import com.solvavo.chartinterface.IXYMultiSeriesRenderer;
import com.solvavo.chartinterface.KonyChartInterface;

public final class AChartEngineInterface implements KonyChartInterface {

    @Override
    public View getChartView(Context context, IXYMultiSeriesDataSet dataset, IXYMultiSeriesRenderer renderer, int type) {
        return new ChartCanvas(context, dataset, renderer, type);
    }

    /** The view the engine draws on. */
    public static final class ChartCanvas extends View {
        public final IXYMultiSeriesDataSet dataset;
        public final IXYMultiSeriesRenderer renderer;
        public final int type;

        ChartCanvas(Context context, IXYMultiSeriesDataSet dataset, IXYMultiSeriesRenderer renderer, int type) {
            super(context);
            this.dataset = dataset;
            this.renderer = renderer;
            this.type = type;
        }
    }
}
