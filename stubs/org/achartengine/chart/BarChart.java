// Stands in for AChartEngine's bar chart: it draws the dataset's bars (one series or several, each
// from the axis up) between the renderer's axis limits, with y labels, the x text labels and the
// bars' values.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

public class BarChart {
	public enum Type { STACKED }

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public void draw(Canvas canvas, int width, int height) {
		XYMultipleSeriesRenderer r = mRenderer;
		DecimalFormat number = new DecimalFormat("#.##");
		Paint paint = new Paint();
		paint.setAntiAlias(r.isAntialiasing());
		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getBackgroundColor());
		}
		float text = r.getLabelsTextSize();
		paint.setTextSize(text);
		// Margins follow the label size (size 10 leaves 30 px at the left), not the renderer's
		// margins as in AChartEngine.
		float left = text * 3, top = text * 2, right = width - text, bottom = height - text * 2;
		double xScale = (right - left) / (r.getXAxisMax() - r.getXAxisMin());
		double yScale = (bottom - top) / (r.getYAxisMax() - r.getYAxisMin());

		paint.setColor(r.getYLabelsColor());
		paint.setTextAlign(Paint.Align.RIGHT);
		// Always getYLabels() + 1 even steps (0 to 100 with 4 gives 0, 25, 50, 75, 100), where
		// AChartEngine picks rounded values near that count.
		for (int i = 0; i <= r.getYLabels(); i++) {
			double value = r.getYAxisMin() + i * (r.getYAxisMax() - r.getYAxisMin()) / r.getYLabels();
			float y = (float) (bottom - (value - r.getYAxisMin()) * yScale);
			canvas.drawText(number.format(value), left - 4, y + text / 3, paint);
		}
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			float x = (float) (left + (label.getKey() - r.getXAxisMin()) * xScale);
			canvas.drawText(label.getValue(), x, bottom + text * 1.2f, paint);
		}

		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(s);
			paint.setColor(sr.getColor());
			paint.setTextSize(sr.getChartValuesTextSize());
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - r.getXAxisMin()) * xScale);
				float y = (float) (bottom - (series.getY(i) - r.getYAxisMin()) * yScale);
				canvas.drawRect(x - r.getBarWidth() / 2, y, x + r.getBarWidth() / 2, bottom, paint);
				if (sr.isDisplayChartValues()) {
					canvas.drawText(number.format(series.getY(i)), x, y - 4, paint);
				}
			}
		}
	}
}
