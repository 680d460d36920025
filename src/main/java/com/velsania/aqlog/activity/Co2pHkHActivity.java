package com.velsania.aqlog.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velsania.aqlog.R;

import java.util.Locale;

/**
 * The CO2/pH/KH chart: dissolved CO2 in mg/l, 3 x KH x 10^(7 - pH), for KH rows and pH columns,
 * each cell coloured by whether the CO2 is too low, good or too high for plants and fish.
 */
public class Co2pHkHActivity extends ActionBarActivity {

	private static final int KH_MIN = 1, KH_MAX = 10;
	/** pH in tenths, from 6.0 to 7.6 in steps of 0.2. */
	private static final int PH_MIN = 60, PH_MAX = 76, PH_STEP = 2;
	/** Below this the plants lack CO2, above the other the fish suffer. */
	private static final double CO2_GOOD_MIN = 15, CO2_GOOD_MAX = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_co2_ph_kh);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TableLayout table = (TableLayout) findViewById(R.id.co2_table);
		TableRow header = new TableRow(this);
		header.addView(cell(getString(R.string.co2_header), 0));
		for (int ph = PH_MIN; ph <= PH_MAX; ph += PH_STEP) {
			header.addView(cell(String.format(Locale.US, "%.1f", ph / 10.0), 0));
		}
		table.addView(header);

		for (int kh = KH_MIN; kh <= KH_MAX; kh++) {
			TableRow row = new TableRow(this);
			row.addView(cell(Integer.toString(kh), 0));
			for (int ph = PH_MIN; ph <= PH_MAX; ph += PH_STEP) {
				double co2 = co2(kh, ph / 10.0);
				row.addView(cell(Long.toString(Math.round(co2)), colour(co2)));
			}
			table.addView(row);
		}
	}

	static double co2(double kh, double ph) {
		return 3 * kh * Math.pow(10, 7 - ph);
	}

	private int colour(double co2) {
		int colour = R.color.co2_good;
		if (co2 < CO2_GOOD_MIN) {
			colour = R.color.co2_too_low;
		} else if (co2 > CO2_GOOD_MAX) {
			colour = R.color.co2_too_high;
		}
		return getResources().getColor(colour);
	}

	private TextView cell(String text, int backgroundColour) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(12, 8, 12, 8);
		if (backgroundColour != 0) {
			view.setBackgroundColor(backgroundColour);
		}
		return view;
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
