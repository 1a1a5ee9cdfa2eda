// Small working replacement of AChartEngine's XYSeries (org.achartengine) as this app uses it: a titled list of
// (x, y) points, kept in x order so the chart's line joins them left to right.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;

public class XYSeries implements Serializable {

	private final String mTitle;
	private final ArrayList<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title) {
		mTitle = title;
	}

	/** Adds a point; a point is put after any others with the same x. */
	public synchronized void add(double x, double y) {
		int i = mPoints.size();
		while (i > 0 && mPoints.get(i - 1)[0] > x) {
			i--;
		}
		mPoints.add(i, new double[] { x, y });
	}

	public String getTitle() {
		return mTitle;
	}

	public synchronized int getItemCount() {
		return mPoints.size();
	}

	public synchronized double getX(int index) {
		return mPoints.get(index)[0];
	}

	public synchronized double getY(int index) {
		return mPoints.get(index)[1];
	}
}
