// A small stand-in for AChartEngine written for this project (not the original library).
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * How a whole chart is drawn: title, text sizes, grid, x range and one renderer per series.
 * The chart does not react to touch, so the pan, zoom, click and scroll settings and the axis title
 * size (no axis titles are drawn) are accepted and ignored.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private float pointSize = 3;
	private Align yLabelsAlign = Align.CENTER;
	private boolean showGrid;
	/** NaN means not set: the data's range is used. */
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setChartTitleTextSize(float chartTitleTextSize) {
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize) {
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Align yLabelsAlign) {
		this.yLabelsAlign = yLabelsAlign;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double xAxisMin) {
		this.xAxisMin = xAxisMin;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setClickEnabled(boolean clickEnabled) {
	}

	public void setPanEnabled(boolean panXEnabled, boolean panYEnabled) {
	}

	public void setFitLegend(boolean fitLegend) {
	}

	/** Limits as { xMin, xMax, yMin, yMax }. */
	public void setPanLimits(double[] panLimits) {
	}

	public void setZoomEnabled(boolean zoomEnabled) {
	}

	public void setZoomButtonsVisible(boolean zoomButtonsVisible) {
	}
}
