// Small working replacement of AChartEngine's PointStyle (org.achartengine) as this app uses it: the mark drawn at
// each data point of a line chart.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
