// A small stand-in for AChartEngine written for this project (not the original library).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A titled series of (time, value) points, kept sorted by time, plus text annotations placed at
 * given (x, y) positions. Times are stored as milliseconds.
 */
public class TimeSeries {
	private final String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();
	private final List<String> annotations = new ArrayList<String>();
	private final List<Double> annotationXs = new ArrayList<Double>();
	private final List<Double> annotationYs = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public void add(Date date, double value) {
		double x = date.getTime();
		int index = xs.size();
		while (index > 0 && xs.get(index - 1) > x) {
			index--;
		}
		xs.add(index, x);
		ys.add(index, value);
	}

	public void addAnnotation(String text, double x, double y) {
		annotations.add(text);
		annotationXs.add(x);
		annotationYs.add(y);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}

	public int getAnnotationCount() {
		return annotations.size();
	}

	public String getAnnotationAt(int index) {
		return annotations.get(index);
	}

	public double getAnnotationX(int index) {
		return annotationXs.get(index);
	}

	public double getAnnotationY(int index) {
		return annotationYs.get(index);
	}
}
