/*
 * Stand-in for the chart engine's interface (a renderer the app loads by name): the one member the
 * chart widget calls, making the view that draws the chart.
 */
package com.solvavo.chartinterface;

import android.content.Context;
import android.view.View;

public interface KonyChartInterface {
    View getChartView(Context context, IXYMultiSeriesDataSet dataset, IXYMultiSeriesRenderer renderer, int type);
}
