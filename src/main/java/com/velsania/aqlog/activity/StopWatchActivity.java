/*
 * Measures time as elapsedBefore plus, while running, the span since startedAt on the
 * elapsedRealtime clock, which is not moved by changes to the wall clock. Start records startedAt
 * and posts tick, which redraws and reposts itself every 100 ms. Stop folds the current span into
 * elapsedBefore and removes tick. Reset zeroes elapsedBefore and moves startedAt to now, so a
 * running watch simply goes on from zero.
 */
package com.velsania.aqlog.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velsania.aqlog.R;

import java.util.Locale;

/**
 * A stop watch: start counts up, stop holds the time, reset sets it back to zero.
 */
public class StopWatchActivity extends ActionBarActivity {

	private TextView timeView;
	private Handler handler = new Handler();
	private boolean running;
	/** Time counted before the latest start. */
	private long elapsedBefore;
	/** elapsedRealtime of the latest start. */
	private long startedAt;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			showTime();
			handler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_watch);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		timeView = (TextView) findViewById(R.id.stop_watch_time);
		findViewById(R.id.stop_watch_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps a second start from moving startedAt and posting a second tick loop.
				if (!running) {
					running = true;
					startedAt = SystemClock.elapsedRealtime();
					handler.post(tick);
				}
			}
		});
		findViewById(R.id.stop_watch_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (running) {
					elapsedBefore += SystemClock.elapsedRealtime() - startedAt;
					// Cleared before showTime so the span just added to elapsedBefore is not
					// counted a second time.
					running = false;
					handler.removeCallbacks(tick);
					showTime();
				}
			}
		});
		findViewById(R.id.stop_watch_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elapsedBefore = 0;
				startedAt = SystemClock.elapsedRealtime();
				showTime();
			}
		});
		showTime();
	}

	private void showTime() {
		long elapsed = elapsedBefore + (running ? SystemClock.elapsedRealtime() - startedAt : 0);
		long tenths = elapsed / 100;
		// Example: 83,456 ms is 834 tenths, shown as 01:23.4. Minutes do not wrap, so past 99 they
		// take three digits.
		timeView.setText(String.format(Locale.US, "%02d:%02d.%d", tenths / 600, (tenths / 10) % 60, tenths % 10));
	}

	@Override
	protected void onDestroy() {
		// Stops the tick loop so it does not keep reposting after the activity is gone.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
