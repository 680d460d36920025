// A small stand-in for AChartEngine written for this project (not the original library).
package org.achartengine.chart;

/** How a series' points are marked; circles are the only style this project uses. */
public enum PointStyle {
	CIRCLE
}
