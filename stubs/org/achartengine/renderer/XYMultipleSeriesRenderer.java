// Stands in for AChartEngine's chart renderer. It keeps what BarChart draws with: axis limits and
// colour, background, labels, bar width and the series renderers. Titles, zoom, pan, label
// alignment, numeric x labels and bar spacing are not drawn by the stand-in.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	/**
	 * Unset limits stay 0 here, where AChartEngine takes them from the data.
	 */
	private double mXMin, mXMax, mYMin, mYMax;
	private int mAxesColor, mBackgroundColor, mYLabelsColor;
	/**
	 * Antialiasing starts off here, where AChartEngine starts with it on.
	 */
	private boolean mApplyBackground, mAntialiasing;
	/**
	 * Starts at 0 here, where AChartEngine asks for about 5 labels by default.
	 */
	private int mYLabels;
	private float mLabelsTextSize, mBarWidth;
	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private final List<SimpleSeriesRenderer> mSeriesRenderers = new ArrayList<SimpleSeriesRenderer>();

	public void setYTitle(String title) {
	}

	public void setLabelsColor(int color) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setXLabels(int count) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setXAxisMin(double min) {
		mXMin = min;
	}

	public double getXAxisMin() {
		return mXMin;
	}

	public void setXAxisMax(double max) {
		mXMax = max;
	}

	public double getXAxisMax() {
		return mXMax;
	}

	public void setYAxisMin(double min) {
		mYMin = min;
	}

	public double getYAxisMin() {
		return mYMin;
	}

	public void setYAxisMax(double max) {
		mYMax = max;
	}

	public double getYAxisMax() {
		return mYMax;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackground = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackground;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setAntialiasing(boolean on) {
		mAntialiasing = on;
	}

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return mXTextLabels;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public int getYLabels() {
		return mYLabels;
	}

	/** The stand-in has one y scale, so the scale index is not kept. */
	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor = color;
	}

	public int getYLabelsColor() {
		return mYLabelsColor;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setBarWidth(float width) {
		mBarWidth = width;
	}

	public float getBarWidth() {
		return mBarWidth;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mSeriesRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mSeriesRenderers.get(index);
	}
}
