/*
 * Stand-in for the chart engine's data set type (renderer side): the chart widget only hands it on.
 */
package com.solvavo.chartinterface;

public interface IXYMultiSeriesDataSet {
}
