/*
 * Robolectric tests for the charting path of the log. Charting a selected log entry opens the
 * action chooser, and the chooser's generate button starts the chart screen. The chart screen
 * plots the first number in each entry's details for the checked actions, and it can export the
 * chart as a PNG. Every test gets a Reef aquarium from the @Before step, then inserts actions and
 * entries through the DAOs with the static helpers at the bottom before it drives the screens.
 * chartIntent and showChart build and launch the chart screen directly, without going through the
 * chooser.
 */
package com.velsania.aqlog.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velsania.aqlog.AppTestBase;
import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.domain.Action;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.domain.LogEntry.LogEntryType;
import com.velsania.aqlog.util.DatabaseUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ChartTest extends AppTestBase {

	/**
	 * Id of the Reef aquarium made before every test; chartIntent sends it as the aquariumId
	 * extra.
	 */
	private long reef;

	@Before
	public void addAquarium() {
		reef = aquarium("Reef");
	}

	@Test
	public void chartOnSelectedEntryOpensSortedActionChoice() {
		// The two names differ in case, so the sorted list shows whether ordering ignores case:
		// alpha must come before Zeta, while a plain String comparison would put Zeta first.
		long zeta = action("Zeta"), alpha = action("alpha");
		long zetaEntry = entry(reef, zeta, "7.2", LogEntryType.ACTION);
		entry(reef, alpha, "5", LogEntryType.ACTION);
		// A note has action id -1 and so nothing to chart; charting it later must show the
		// chartError toast and start nothing.
		long note = entry(reef, -1, "Cloudy", LogEntryType.NOTE);
		// An entry with its own action in another aquarium; the chooser's count of 2 checks that
		// it is left out of Reef's actions.
		entry(aquarium("Pond"), action("Elsewhere"), "1", LogEntryType.ACTION);
		// The main screen opens on Reef, and the chooser lists its actions sorted.
		new OptionDAO().setAsLong(OptionDAO.LAST_SELECTED_AQUARIUM_ID, reef);
		new OptionDAO().setAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, true);
		AppContentActivity main = launchMain().get();

		chartFromSelection(main, zetaEntry);
		// getNextStartedActivity consumes the intent, so the assertNull below sees only what the
		// note attempt started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectChartActionsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(zeta, intent.getLongExtra("actionId", -1));
		assertEquals(reef, intent.getLongExtra("aquariumId", -1));

		chartFromSelection(main, note);
		assertEquals(app.getString(R.string.chartError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The captured intent is fed into the chooser exactly as the main screen sent it.
		SelectChartActionsActivity select = Robolectric.buildActivity(SelectChartActionsActivity.class, intent).setup().get();
		ListView list = select.findViewById(R.id.actions_of_aquarium);
		// populateItems lays out the rows so that getChildAt returns real row views.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertEquals(Arrays.asList("alpha", "Zeta"), Arrays.asList(rowName(list, 0), rowName(list, 1)));
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.list_item_checkbox)).isChecked());
		// The entry's own action, Zeta, starts checked and alpha does not.
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.list_item_checkbox)).isChecked());
		// Unchecking the only checked action leaves nothing to plot, so the generate button must
		// be disabled.
		clickRow(list, zeta);
		assertFalse(select.findViewById(R.id.generate_chart_button).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void generatePlotsFirstNumberOfEachCheckedAction() {
		// There are three actions, but only pH and KH get checked, so the water change entry must
		// not appear in the chart.
		long ph = action("pH"), kh = action("KH"), water = action("Water change");
		// Text surrounds the number, and only the first number, 7.2, is plotted.
		entry(reef, ph, "pH 7.2 ok", LogEntryType.ACTION);
		entry(reef, ph, "6.8", LogEntryType.ACTION);
		// The first number, 4, is plotted and labelled 4.0, and the later 2 must not appear as
		// 2.0.
		entry(reef, kh, "about 4 dKH, 2 later", LogEntryType.ACTION);
		entry(reef, water, "50 l", LogEntryType.ACTION);
		// The actionId extra preselects pH, so clicking the KH row adds it as a second checked
		// action.
		Intent pick = new Intent().putExtra("aquariumId", reef).putExtra("actionId", ph);
		SelectChartActionsActivity select = Robolectric.buildActivity(SelectChartActionsActivity.class, pick).setup().get();
		ListView list = select.findViewById(R.id.actions_of_aquarium);
		shadowOf(list).populateItems();
		clickRow(list, kh);
		select.findViewById(R.id.generate_chart_button).performClick();

		// The chooser starts the chart screen for result, and that intent goes straight into
		// showChart.
		GraphicalView chart = showChart(shadowOf(select).getNextStartedActivityForResult().intent);
		Bitmap bitmap = chart.toBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// At least one pixel differs from the first, so the chart is not one flat colour.
		assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != pixels[0]));
		final List<String> texts = new ArrayList<>();
		// A Canvas that records every drawText call while the chart draws onto the bitmap,
		// collecting title, legend and value labels.
		chart.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		// The failure message is the whole list of drawn texts.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Reef", "pH", "KH", "7.2", "6.8", "4.0")));
		// Neither the unchecked action's name nor KH's second number nor the water change's 50 may
		// be drawn.
		assertFalse(texts.contains("Water change") || texts.contains("2.0") || texts.contains("50.0"));
		// No toast means every checked entry's details parsed.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailsWhoseNumberDoesNotParseGiveToast() {
		long ph = action("pH");
		// 1.2.3 is not a number, so the chart screen must show invalid_log_entry_details.
		entry(reef, ph, "1.2.3", LogEntryType.ACTION);
		showChart(chartIntent(ph));
		assertEquals(app.getString(R.string.invalid_log_entry_details), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void exportSavesPngEvenOnFreshInstall() throws Exception {
		long ph = action("pH");
		entry(reef, ph, "7", LogEntryType.ACTION);
		File folder = DatabaseUtil.getDatabaseFolder();
		// The database folder does not exist yet, so the export itself must create it.
		assertFalse(folder.exists());
		// AsyncTask work runs inline on the calling thread, so the export finishes before the
		// looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShowChartActivity activity = Robolectric.buildActivity(ShowChartActivity.class, chartIntent(ph)).setup().get();

		shadowOf(activity).clickMenuItem(ShowChartActivity.EXPORT_CHART_MENU_ID);
		// Runs whatever the export posted back to the main looper before the folder is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Only files named chart*.png count, and exactly one must be there.
		File[] charts = folder.listFiles((dir, name) -> name.startsWith("chart") && name.endsWith(".png"));
		assertEquals(1, charts.length);
		// In a PNG file the bytes after the first signature byte spell PNG, so this checks the
		// file's format.
		assertEquals("PNG", new String(Files.readAllBytes(charts[0].toPath()), 1, 3, StandardCharsets.US_ASCII));
		// The exported image must also be inserted into the media store's external images.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	@Config(qualifiers = "pt-rBR")
	public void chartOpensWhereTheLocaleQuotesTextBeforeTheYear() {
		long ph = action("pH");
		entry(reef, ph, "7", LogEntryType.ACTION);
		// Under the pt-rBR qualifier the chart screen must still build its chart view.
		assertNotNull(showChart(chartIntent(ph)));
	}

	private Intent chartIntent(long actionId) {
		// The chart screen reads a long array of selected action ids, here holding one action,
		// together with the aquarium id.
		return new Intent().putExtra("selectedActionIds", new long[] { actionId }).putExtra("aquariumId", reef);
	}

	private static GraphicalView showChart(Intent intent) {
		ShowChartActivity activity = Robolectric.buildActivity(ShowChartActivity.class, intent).setup().get();
		// The chart view is expected as the first child of the graph1 container, and the cast
		// fails if anything else is there.
		return (GraphicalView) ((ViewGroup) activity.findViewById(R.id.graph1)).getChildAt(0);
	}

	/** Long-presses the entry's row, then picks "chart" in the action mode's menu. */
	private static void chartFromSelection(AppContentActivity main, long entryId) {
		ListView log = main.findViewById(R.id.logEntries);
		// Rows are matched by item id, so the caller needs no position, and an id that is not
		// listed selects nothing.
		for (int pos = 0; pos < log.getCount(); pos++) {
			if (log.getItemIdAtPosition(pos) == entryId) {
				// Calls the long-click listener directly with a null view, which starts the
				// selection mode for that row.
				log.getOnItemLongClickListener().onItemLongClick(log, null, pos, entryId);
			}
		}
		// The mode's menu sits in an ActionMenuView somewhere inside the context bar;
		// performItemAction runs the chart item as a tap would.
		MenuBuilder menu = (MenuBuilder) menuViewIn(main.findViewById(R.id.action_context_bar)).getMenu();
		menu.performItemAction(menu.findItem(R.id.menu_logentry_chart), 0);
	}

	/**
	 * Depth-first search that returns the first ActionMenuView at or under view, or null; for a
	 * view that is not a group the loop runs zero times.
	 */
	private static ActionMenuView menuViewIn(View view) {
		if (view instanceof ActionMenuView) {
			return (ActionMenuView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ActionMenuView found = menuViewIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks the row whose item id is actionId, which toggles its checkbox; nothing happens if no
	 * row has that id.
	 */
	private static void clickRow(ListView list, long actionId) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			if (list.getItemIdAtPosition(pos) == actionId) {
				list.performItemClick(list.getChildAt(pos), pos, actionId);
			}
		}
	}

	/**
	 * Reads a row's title, which needs the rows laid out by populateItems first.
	 */
	private static String rowName(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.list_item_action_title)).getText().toString();
	}

	private static long aquarium(String name) {
		Aquarium aquarium = new Aquarium();
		aquarium.setAquariumName(name);
		aquarium.setStartedOn(new Date(0));
		return new AquariumDAO().insert(aquarium);
	}

	private static long action(String name) {
		Action action = new Action();
		action.setActionName(name);
		// The id is read from the object after insert rather than from a return value.
		new ActionDAO().insert(action);
		return action.getId();
	}

	/**
	 * Static count of entries made so far, which spaces their log dates.
	 */
	private static int entries;

	private static long entry(long aquariumId, long actionId, String details, LogEntryType type) {
		LogEntry entry = new LogEntry();
		entry.setAquariumId(aquariumId);
		entry.setActionId(actionId);
		entry.setActionDetails(details);
		entry.setLogType(type);
		// Each entry is logged one hour (3600000 ms) after the previous one: the first gets
		// 1700000000000, the third that plus 7200000.
		entry.setLogDate(new Date(1700000000000L + 3600000L * entries++));
		return new LogEntryDAO().insert(entry);
	}
}
