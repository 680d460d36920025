/*
 * Robolectric tests for the tools reached from the main screen's drawer. pickTool clicks the
 * drawer's Tools row and then an item in the popup it opens; tests check the toast or started
 * intent, or build the tool activity from that intent and drive its views. Package installs
 * through the shadow package manager choose which calculator is launched.
 */
package com.velsania.aqlog.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velsania.aqlog.AppTestBase;
import com.velsania.aqlog.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ToolsTest extends AppTestBase {

	@Test
	public void calculatorStartsWhenInstalledElseToast() {
		AppContentActivity main = launchMain().get();
		pickTool(main, R.id.calculator);
		assertEquals(app.getString(R.string.calculator_no_calculator), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		install("com.sec.android.app.popupcalculator");
		pickTool(main, R.id.calculator);
		assertEquals("com.sec.android.app.popupcalculator.Calculator",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// With both packages installed, com.android.calculator2 is the one started.
		install("com.android.calculator2");
		pickTool(main, R.id.calculator);
		assertEquals("com.android.calculator2.Calculator",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stopWatchCountsHoldsAndResets() {
		StopWatchActivity watch = Robolectric.buildActivity(StopWatchActivity.class,
				startedTool(R.id.stop_watch, StopWatchActivity.class)).setup().get();
		TextView time = watch.findViewById(R.id.stop_watch_time);
		assertEquals("00:00.0", time.getText().toString());

		watch.findViewById(R.id.stop_watch_start).performClick();
		// Advancing the clock 61.5 s gives minutes, seconds and tenths of 01:01.5; only the prefix
		// is checked while running, as the last tick may lag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61500));
		assertTrue(time.getText().toString().startsWith("01:01."));
		watch.findViewById(R.id.stop_watch_stop).performClick();
		// Stopping fixes the exact elapsed value.
		assertEquals("01:01.5", time.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five more seconds leave it unchanged, so the watch is held.
		assertEquals("01:01.5", time.getText().toString());
		watch.findViewById(R.id.stop_watch_reset).performClick();
		assertEquals("00:00.0", time.getText().toString());
	}

	@Test
	public void co2TableColoursItsCells() {
		Co2pHkHActivity co2 = Robolectric.buildActivity(Co2pHkHActivity.class,
				startedTool(R.id.co2_ph_kh_chart, Co2pHkHActivity.class)).setup().get();
		TableLayout table = co2.findViewById(R.id.co2_table);
		assertTrue(table.isShown());

		assertCell(table, "4", "7.0", "12", R.color.co2_too_low);
		assertCell(table, "4", "6.8", "19", R.color.co2_good);
		assertCell(table, "10", "6.6", "75", R.color.co2_too_high);
	}

	/** Checks the text and colour of the cell in the row of the KH and the column of the pH. */
	private void assertCell(TableLayout table, String kh, String ph, String co2, int colour) {
		TableRow header = (TableRow) table.getChildAt(0);
		// Row 0 is the pH header and column 0 the KH labels, so both loops start at 1.
		for (int row = 1; row < table.getChildCount(); row++) {
			TableRow cells = (TableRow) table.getChildAt(row);
			for (int column = 1; column < header.getChildCount(); column++) {
				if (text(cells.getChildAt(0)).equals(kh) && text(header.getChildAt(column)).equals(ph)) {
					assertEquals(co2, text(cells.getChildAt(column)));
					// The cell background must be a ColorDrawable for this cast.
					assertEquals(app.getColor(colour), ((ColorDrawable) cells.getChildAt(column).getBackground()).getColor());
					return;
				}
			}
		}
		// Reached only when no row and column match the given KH and pH.
		fail("no cell for KH " + kh + ", pH " + ph);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private Intent startedTool(int itemId, Class<?> activity) {
		AppContentActivity main = launchMain().get();
		pickTool(main, itemId);
		// The returned intent is reused to build the tool, so it starts as it would from the menu.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// A PackageInfo with only a package name is enough for the calculator launch to change.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Clicks the drawer's Tools row, then the item of the popup it shows. */
	private void pickTool(AppContentActivity main, int itemId) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		// Creates the child views so getChildAt returns the row to click.
		shadowOf(drawer).populateItems();
		for (int pos = 0; pos < drawer.getCount(); pos++) {
			// No early return, so every Tools row is clicked.
			if (((DrawerListEntry) drawer.getItemAtPosition(pos)).getType() == DrawerListEntry.TOOLS_TYPE) {
				drawer.performItemClick(drawer.getChildAt(pos), pos, drawer.getItemIdAtPosition(pos));
			}
		}
		ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		shadowOf(popup).populateItems();
		for (int pos = 0; pos < popup.getCount(); pos++) {
			if (((MenuItem) popup.getItemAtPosition(pos)).getItemId() == itemId) {
				popup.performItemClick(popup.getChildAt(pos), pos, popup.getItemIdAtPosition(pos));
				// Stops at the first match; if none matches, nothing is clicked and the caller's
				// checks fail.
				return;
			}
		}
	}
}
