/*
 * Plots one aquarium's logged measurements as a time chart, with one line per selected action, and
 * lets the user export the chart as a PNG. onCreate reads the aquarium id and the action ids from
 * the intent extras. It loads each action's log entries, pulls a number out of each entry's
 * details, and fills an AChartEngine dataset and renderer before adding the chart view to the
 * layout. The chart view is kept in a field so the export menu item can render it to a bitmap. A
 * background task then writes that bitmap to disk and registers it with the media store.
 */
package com.velsania.aqlog.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.util.DatabaseUtil;
import com.velsania.aqlog.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ShowChartActivity extends ActionBarActivity {
	private static String TAG = "com.velsania.aqlog.activity.ShowChartActivity";
	private AquariumDAO aquariumDAO;
	private ActionDAO actionDAO;
	private LogEntryDAO logEntryDAO;
	/**
	 * Set at the end of onCreate; the export menu action reads it, so export depends on onCreate
	 * having finished.
	 */
	private GraphicalView graphicalView = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it; the spinner then stays hidden until an export starts.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_show_chart);
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		aquariumDAO = new AquariumDAO();
		actionDAO = new ActionDAO();
		logEntryDAO = new LogEntryDAO();

		// Both extras are read without checks, so the caller must supply the extras bundle and the
		// action id array.
		Bundle args = getIntent().getExtras();
		long[] selectedActionIds = args.getLongArray("selectedActionIds");
		long aquariumId = args.getLong("aquariumId");
		// Captures the first run of digits and dots that has whitespace or a string boundary on
		// each side: for "pH 7.2 today" group 2 is "7.2", while "7.2ppm" finds no match and that
		// entry is left off the chart.
		Pattern pattern = Pattern.compile("(^|\\s)([0-9\\.]+)($|\\s)");

		// Running bounds over the points of every series, used after the loop for the pan limits
		// and the first visible x window.
		double xMax = Double.MIN_VALUE; 
		double xMin = Double.MAX_VALUE; 
		double yMax = Double.MIN_VALUE; 
		double yMin = Double.MAX_VALUE; 

		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(15);
		mRenderer.setLegendTextSize(15);
		mRenderer.setPointSize(3);
		mRenderer.setInScroll(true);
		mRenderer.setYLabelsAlign(Align.RIGHT);

		for (int i = 0; i < selectedActionIds.length; i++) {
			List<LogEntry> byTypeEntries = logEntryDAO.getAllOfByActionId(aquariumId, selectedActionIds[i]);
			TimeSeries series = new TimeSeries(actionDAO.get(selectedActionIds[i]).getActionName());
			boolean foundInvalidValues = false;
			for (LogEntry entry : byTypeEntries) {
				Matcher matcher = pattern.matcher(entry.getActionDetails());
				if (matcher.find()) {
					double value;

					// A token such as "1.2.3" satisfies the pattern but fails parsing; it is
					// plotted as 0 and flagged, so at most one warning is shown per series.
					try {
						value = Double.parseDouble(matcher.group(2));
					} catch (NumberFormatException e) {
						Log.e(TAG, "Number pattern match failed for value: " + entry.getActionDetails());
						value = 0;
						foundInvalidValues = true;
					}
					
					series.add(entry.getLogDate(), value);
					// Each point also gets its value drawn as a text label at the same x (epoch
					// milliseconds) and y.
					series.addAnnotation("" + value, entry.getLogDate().getTime(), value);
					
					if (yMin > value)
						yMin = value;

					if (yMax < value)
						yMax = value;

					// x bounds are kept in epoch milliseconds, the same unit the time series uses
					// for dates.
					long entryTime = entry.getLogDate().getTime(); 
					if (xMin > entryTime)
						xMin = entryTime;

					if (xMax < entryTime)
						xMax = entryTime;
				}
			}

			if (foundInvalidValues) {
				Toast.makeText(this, R.string.invalid_log_entry_details, Toast.LENGTH_LONG).show();
			}

			mDataset.addSeries(series);
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();

			// Setup random color
			Random randomGenerator = new Random();
			int red = 0;
			int green = 0;
			int blue = 0;
			double lum = 0; // Luminance
			// Draws new colours until the weighted channel sum reaches 128, which keeps lines
			// light; each channel is 0 to 254. Example: 200, 150, 50 gives 42.52 + 107.28 + 3.61 =
			// 153.41, accepted at once.
			while (lum < 128) {
				red = randomGenerator.nextInt(255);
				green = randomGenerator.nextInt(255);
				blue = randomGenerator.nextInt(255);
				lum = ((0.2126 * red) + (0.7152 * green) + (0.0722 * blue));
			}
			seriesRenderer.setColor(Color.rgb(red, green, blue));
			
			seriesRenderer.setPointStyle(PointStyle.CIRCLE);
			seriesRenderer.setFillPoints(true);
			seriesRenderer.setAnnotationsTextSize(mRenderer.getLabelsTextSize());
			seriesRenderer.setAnnotationsTextAlign(Align.RIGHT);
			
			// Renderers pair with series by order, so this add must stay matched one-to-one with
			// addSeries above.
			mRenderer.addSeriesRenderer(seriesRenderer);
		}

		mRenderer.setClickEnabled(false);
		mRenderer.setPanEnabled(true, true);
		mRenderer.setShowGrid(true);
		mRenderer.setFitLegend(true);

		double xDelta = Math.abs(xMax - xMin);
		double yDelta = Math.abs(yMax - yMin);

		// Panning may go one full data range past each edge: with xMin 1000 and xMax 3000 the x
		// limits become -1000 and 5000.
		mRenderer.setPanLimits(new double[] { xMin - xDelta, xMax + xDelta, yMin - yDelta, yMax + yDelta });
		// The first view ends at the newest entry and shows the span just before it.
		mRenderer.setXAxisMax(xMax);
		mRenderer.setXAxisMin(xMax - 2.628E09); // about one month in milliseconds

		mRenderer.setZoomEnabled(true);
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setChartTitle(aquariumDAO.get(aquariumId).getAquariumName());
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.graph1);
		// The x labels use DateUtil's medium date pattern without the year.
		graphicalView = ChartFactory.getTimeChartView(this, mDataset, mRenderer,
				DateUtil.getMediumDateInstanceWithoutYears().toPattern());
		layout.addView(graphicalView);
	}
	
    public static final int EXPORT_CHART_MENU_ID = 100;
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case EXPORT_CHART_MENU_ID:
			setSupportProgressBarIndeterminateVisibility(true);
			Bitmap bitmap = graphicalView.toBitmap();
			SaveChartAsyncTask task = new SaveChartAsyncTask() {
				@Override
				protected void onPostExecute(Boolean result) {
					setSupportProgressBarIndeterminateVisibility(false);
				}
			};
			task.execute(bitmap);
			
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the export item under EXPORT_CHART_MENU_ID, the id onOptionsItemSelected switches
		// on, shown in the action bar with its title when there is room.
		MenuItemCompat.setShowAsAction(
				menu.add(0, EXPORT_CHART_MENU_ID, 0, R.string.menu_export_chart).setIcon(
						R.drawable.ic_dialog_statsexport),
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Saves the bitmap as a timestamped PNG in the database folder, then inserts a copy into the
	 * device's image gallery.
	 */
	class SaveChartAsyncTask extends AsyncTask<Bitmap, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Bitmap... params) {
			Bitmap bitmap = params[0];

			if (bitmap != null) {
				// Names come out as "chart" followed by 14 digits running from year down to
				// second.
				String datePrefix = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				File file = new File(
						DatabaseUtil.getDatabaseFolder(), "chart" + datePrefix + ".png");
				try {
					// A fresh install has no database folder yet.
					file.getParentFile().mkdirs();
					OutputStream fOut = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 100 does not change the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.close();
					MediaStore.Images.Media.insertImage(getContentResolver(),
							file.getAbsolutePath(), file.getName(),
							file.getName());
				} catch (IOException e) {
					// Failures are only logged; the result is always true, and the caller uses it
					// only to hide the spinner.
					Log.e(TAG, e.getMessage(), e);
				} catch (NullPointerException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			return true;
		}
	}
}
