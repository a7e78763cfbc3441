// Stands in for AChartEngine's chart factory: a view that draws a bar chart.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// Unlike AChartEngine, mismatched series counts aren't rejected here.
		return new GraphicalView(context, new BarChart(dataset, renderer));
	}
}
