// A small stand-in for AChartEngine written for this project (not the original library).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import org.achartengine.chart.PointStyle;

/** How one series is drawn: its colour, point marks and annotation text. */
public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private PointStyle pointStyle;
	private boolean fillPoints;
	private float annotationsTextSize = 10;
	private Align annotationsTextAlign = Align.CENTER;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Points are marked only when a style is set; otherwise only the line is drawn. */
	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public float getAnnotationsTextSize() {
		return annotationsTextSize;
	}

	public void setAnnotationsTextSize(float annotationsTextSize) {
		this.annotationsTextSize = annotationsTextSize;
	}

	public Align getAnnotationsTextAlign() {
		return annotationsTextAlign;
	}

	public void setAnnotationsTextAlign(Align annotationsTextAlign) {
		this.annotationsTextAlign = annotationsTextAlign;
	}
}
