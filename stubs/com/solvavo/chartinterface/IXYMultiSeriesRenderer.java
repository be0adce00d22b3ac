/*
 * Stand-in for the chart engine's renderer settings type: the chart widget only hands it on.
 */
package com.solvavo.chartinterface;

public interface IXYMultiSeriesRenderer {
}
