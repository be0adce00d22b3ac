/*
 * Stand-in for the JSON-driven chart library (a renderer): takes the chart's JSON description, the
 * widget id it is drawn for, and gives a plain view carrying both; the height percentage is read
 * from the description's "height" entry (0 when absent).
 */
package com.datavisualization.chartInterfacejson;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public class KGLChartInterfaceJson {
    private final String json;
    private String widgetId;
    private View view;

    public KGLChartInterfaceJson(String json) {
        this.json = json;
    }

    public void SetWidgetID(String widgetId) {
        this.widgetId = widgetId;
    }

    public View getChartView(Context context) {
        if (view == null) {
            view = new View(context);
            view.setTag(json);
            view.setContentDescription(widgetId);
        }
        return view;
    }

    public float GetChartHeight() {
        try {
            return (float) new JSONObject(json).optDouble("height", 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
