// Stands in for AChartEngine's series renderer: a series' colour and whether its values are shown.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int mColor;
	private boolean mDisplayValues;
	private float mValuesTextSize;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayValues = display;
	}

	public boolean isDisplayChartValues() {
		return mDisplayValues;
	}

	public void setChartValuesTextSize(float size) {
		mValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return mValuesTextSize;
	}
}
