// A small stand-in for AChartEngine written for this project (not the original library).
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a time chart on a dark background: the title at the top, axes with date and value
 * labels, an optional grid, each series as points joined by lines with its annotations, and a
 * legend at the bottom. Only the x range of the renderer is shown; the y range fits the points
 * within it.
 */
public class GraphicalView extends View {
	private static final int DEFAULT_WIDTH = 800;
	private static final int DEFAULT_HEIGHT = 600;
	private static final int TICKS = 5;
	private static final double DAY = 24 * 60 * 60 * 1000;
	private static final int BACKGROUND = Color.BLACK;
	private static final int FOREGROUND = Color.LTGRAY;
	private static final int GRID = Color.DKGRAY;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat dateFormat;
	private final DecimalFormat valueFormat = new DecimalFormat("0.##");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.dateFormat = new SimpleDateFormat(format);
	}

	/** Returns the chart drawn at the view's size, or at 800x600 before the view is laid out. */
	public Bitmap toBitmap() {
		int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
		int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawChart(new Canvas(bitmap), width, height);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawChart(canvas, getWidth(), getHeight());
	}

	private void drawChart(Canvas canvas, int width, int height) {
		canvas.drawColor(BACKGROUND);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		// Title
		float titleSize = renderer.getChartTitleTextSize();
		paint.setColor(FOREGROUND);
		paint.setTextSize(titleSize);
		paint.setTextAlign(Align.CENTER);
		if (renderer.getChartTitle() != null) {
			canvas.drawText(renderer.getChartTitle(), width / 2f, titleSize * 1.5f, paint);
		}

		// X range: the renderer's when set, otherwise the data's
		double dataMinX = Double.MAX_VALUE;
		double dataMaxX = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, series.getX(i));
				dataMaxX = Math.max(dataMaxX, series.getX(i));
			}
		}
		if (dataMinX > dataMaxX) {
			dataMinX = dataMaxX = System.currentTimeMillis();
		}
		double minX = Double.isNaN(renderer.getXAxisMin()) ? dataMinX : renderer.getXAxisMin();
		double maxX = Double.isNaN(renderer.getXAxisMax()) ? dataMaxX : renderer.getXAxisMax();
		if (maxX <= minX) {
			minX -= DAY;
			maxX += DAY;
		}

		// Y range: the points within the x range, padded
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				if (series.getX(i) >= minX && series.getX(i) <= maxX) {
					minY = Math.min(minY, series.getY(i));
					maxY = Math.max(maxY, series.getY(i));
				}
			}
		}
		if (minY > maxY) {
			minY = 0;
			maxY = 1;
		}
		double yPad = maxY > minY ? (maxY - minY) * 0.1 : (maxY != 0 ? Math.abs(maxY) * 0.1 : 1);
		minY -= yPad;
		maxY += yPad;

		// Plot area, leaving room for the title, labels and legend
		float legendHeight = drawLegend(canvas, 0, width, false) * renderer.getLegendTextSize() * 1.5f;
		float labelSize = renderer.getLabelsTextSize();
		paint.setTextSize(labelSize);
		float yLabelWidth = 0;
		for (int i = 0; i <= TICKS; i++) {
			yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabel(minY, maxY, i)));
		}
		float left = yLabelWidth + labelSize;
		float top = titleSize * 2.5f;
		float right = width - labelSize * 3;
		float bottom = height - legendHeight - labelSize * 2;

		// Grid, labels and axes; dates go on every other line when they do not fit side by side
		int dateStep = paint.measureText(dateFormat.format(new Date((long) maxX))) > (right - left) / TICKS * 0.9f ? 2 : 1;
		for (int i = 0; i <= TICKS; i++) {
			float gridX = left + (right - left) * i / TICKS;
			float gridY = bottom - (bottom - top) * i / TICKS;
			if (renderer.isShowGrid()) {
				paint.setColor(GRID);
				canvas.drawLine(gridX, top, gridX, bottom, paint);
				canvas.drawLine(left, gridY, right, gridY, paint);
			}
			paint.setColor(FOREGROUND);
			paint.setTextAlign(Align.CENTER);
			Date date = new Date((long) (minX + (maxX - minX) * i / TICKS));
			if (i % dateStep == 0) {
				canvas.drawText(dateFormat.format(date), gridX, bottom + labelSize * 1.3f, paint);
			}
			Align yAlign = renderer.getYLabelsAlign();
			paint.setTextAlign(yAlign);
			float labelX = yAlign == Align.RIGHT ? left - labelSize / 3
					: yAlign == Align.LEFT ? labelSize / 3 : left / 2;
			canvas.drawText(yLabel(minY, maxY, i), labelX, gridY + labelSize / 3, paint);
		}
		paint.setColor(FOREGROUND);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// Series, clipped to the plot area
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		float pointSize = renderer.getPointSize();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			paint.setColor(seriesRenderer.getColor());
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = toPixel(series.getX(i), minX, maxX, left, right);
				float y = toPixel(series.getY(i), minY, maxY, bottom, top);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, paint);

			if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < series.getItemCount(); i++) {
					canvas.drawCircle(toPixel(series.getX(i), minX, maxX, left, right),
							toPixel(series.getY(i), minY, maxY, bottom, top), pointSize, paint);
				}
			}

			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(seriesRenderer.getAnnotationsTextSize());
			paint.setTextAlign(seriesRenderer.getAnnotationsTextAlign());
			for (int i = 0; i < series.getAnnotationCount(); i++) {
				canvas.drawText(series.getAnnotationAt(i),
						toPixel(series.getAnnotationX(i), minX, maxX, left, right),
						toPixel(series.getAnnotationY(i), minY, maxY, bottom, top) - pointSize - 4, paint);
			}
		}
		canvas.restore();
		paint.setStrokeWidth(1);

		drawLegend(canvas, height - legendHeight, width, true);
	}

	/**
	 * Lays out the legend in rows from the given top, wrapping at the width, and draws it when
	 * draw is true. Returns the number of rows.
	 */
	private int drawLegend(Canvas canvas, float top, int width, boolean draw) {
		float size = renderer.getLegendTextSize();
		paint.setTextSize(size);
		paint.setTextAlign(Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		int rows = dataset.getSeriesCount() > 0 ? 1 : 0;
		float x = size;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			float itemWidth = size * 2 + paint.measureText(title);
			if (x + itemWidth > width && x > size) {
				x = size;
				rows++;
			}
			if (draw) {
				float baseline = top + size + (rows - 1) * size * 1.5f;
				paint.setColor(renderer.getSeriesRendererAt(s).getColor());
				canvas.drawRect(x, baseline - size * 0.7f, x + size * 0.7f, baseline, paint);
				canvas.drawText(title, x + size, baseline, paint);
			}
			x += itemWidth;
		}
		return rows;
	}

	/** The label of y tick i of TICKS, counted from the bottom. */
	private String yLabel(double minY, double maxY, int i) {
		return valueFormat.format(minY + (maxY - minY) * i / TICKS);
	}

	/** Maps value from [min, max] onto [from, to]. */
	private static float toPixel(double value, double min, double max, float from, float to) {
		return (float) (from + (value - min) / (max - min) * (to - from));
	}
}
