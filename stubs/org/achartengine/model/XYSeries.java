// Stands in for AChartEngine's series of (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no title, unlike AChartEngine's XYSeries, whose constructor takes one.
 */
public class XYSeries {
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public void add(double x, double y) {
		mPoints.add(new double[] { x, y });
	}

	public int getItemCount() {
		return mPoints.size();
	}

	public double getX(int index) {
		return mPoints.get(index)[0];
	}

	public double getY(int index) {
		return mPoints.get(index)[1];
	}
}
