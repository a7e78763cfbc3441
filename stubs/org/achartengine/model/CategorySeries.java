// Stands in for AChartEngine's category series: values in order, one per category.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
	}

	public void add(double value) {
		mValues.add(value);
	}

	/** The values at x = 1, 2, 3, ... in the order they were added. */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries();
		for (int i = 0; i < mValues.size(); i++) {
			series.add(i + 1, mValues.get(i));
		}
		return series;
	}
}
