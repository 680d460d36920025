/*
 * Robolectric tests of the main screen. They cover the first-run licence and change-log dialogs,
 * the navigation drawer with its aquariums, tools popup and menu-key toggle, and the tutorials
 * shown when there is no aquarium or no entry. They also cover the log list with its day headers,
 * thumbnails, 50-entry limit and search. Tests seed aquariums, entries and photos through the
 * DAOs, launch the main activity, and read rows back through the list's wrapped EntryAdapter.
 * Before each test the zone is set to UTC and the locale to US, and daysAgo and lastDayAgo place
 * dates relative to today.
 */
package com.velsania.aqlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.zalvirio.list.item.EntryAdapter;
import at.zalvirio.list.item.EntryItem;

import com.velsania.aqlog.AppTestBase;
import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.db.dao.PhotoDAO;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.domain.Photo;
import com.velsania.aqlog.fragments.LogEntriesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class MainScreenTest extends AppTestBase {

	// actions seeded by the database: 0 "Water change", 5 "Fertilising"; notes carry no action
	private static final long WATER_CHANGE = 0, FERTILISING = 5, NOTE = -1;

	/**
	 * Default zone saved before each test and restored after it.
	 */
	private TimeZone zone;

	@Before
	public void setZone() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Locale.setDefault(Locale.US);
	}

	@After
	public void resetZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void eulaOnFirstLaunchThenChangeLogOncePerVersion() {
		// With no licence accepted, the first launch shows the licence dialog, and declining
		// finishes the activity.
		AppContentActivity refused = Robolectric.buildActivity(AppContentActivity.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Licence agreement", shadowOf(eula).getTitle().toString());
		eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks are posted, so the looper is idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refused.isFinishing());

		AppContentActivity accepted = Robolectric.buildActivity(AppContentActivity.class).setup().get();
		eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Licence agreement", shadowOf(eula).getTitle().toString());
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(eula.isShowing());
		assertFalse(accepted.isFinishing());

		// The licence is accepted now, so the next launch shows the change log for this version.
		Robolectric.buildActivity(AppContentActivity.class).setup();
		AlertDialog changeLog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's new", shadowOf(changeLog).getTitle().toString());
		assertTrue(shadowOf(changeLog).getMessage().toString().startsWith("2.1\n"));
		assertTrue(changeLog.isShowing());

		// A further launch shows no new dialog: the latest is still the same change-log object, so
		// it appears once per version.
		Robolectric.buildActivity(AppContentActivity.class).setup();
		assertSame(changeLog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void drawerListsAquariumsAndTheChoiceSurvivesARestart() {
		aquarium("Reef");
		long pond = aquarium("Pond");
		// Pond has one entry and Reef none; the drawer starts on Reef, the first aquarium, and
		// marks it.
		entry(pond, WATER_CHANGE, "pond water", daysAgo(1));
		ActivityController<AppContentActivity> controller = launchMain();
		AppContentActivity activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) {
			names.add(((DrawerListEntry) drawer.getItemAtPosition(i)).getEntryName());
		}
		// Row 0 is the Aquariums heading, followed by one row per aquarium in insertion order and
		// then General, Tools and Settings.
		assertEquals(Arrays.asList("Aquariums", "Reef", "Pond", "General", "Tools", "Settings"), names);
		assertEquals(View.VISIBLE, marker(drawer, 1));
		assertEquals(View.INVISIBLE, marker(drawer, 2));
		// Reef has no entries, so the list is empty.
		assertEquals(0, entries(activity).getCount());

		// Choosing Pond changes the title and marker, and its list then holds a day header at item
		// 0 and the entry at item 1.
		click(drawer, 2);
		runStartedServices();
		assertEquals("Pond", activity.getSupportActionBar().getTitle());
		assertEquals(View.VISIBLE, marker(drawer, 2));
		assertEquals("pond water", ((EntryItem) entries(activity).getItem(1)).subtitle);

		// After a pause, a newly launched main screen opens on Pond with its marker.
		controller.pause();
		AppContentActivity restarted = launchMain().get();
		assertEquals("Pond", restarted.getSupportActionBar().getTitle());
		assertEquals(View.VISIBLE, marker((ListView) restarted.findViewById(R.id.left_drawer), 2));
	}

	@Test
	public void drawerOpensSettingsAndTheToolsMenu() {
		AppContentActivity activity = launchMain().get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

		// With no aquarium, drawer row 2 opens Settings and row 1 the Tools popup.
		click(drawer, 2);
		assertEquals(SettingsActivity.class.getName(), nextStarted(activity));

		click(drawer, 1);
		// The Tools popup lists three menu items, and position 2 starts the CO2/pH/KH table
		// screen.
		ListView tools = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(3, tools.getCount());
		assertEquals("Calculator", ((MenuItem) tools.getItemAtPosition(0)).getTitle());
		assertEquals("Stop watch", ((MenuItem) tools.getItemAtPosition(1)).getTitle());
		assertEquals("CO2 / pH / KH table", ((MenuItem) tools.getItemAtPosition(2)).getTitle());
		tools.performItemClick(null, 2, 2);
		assertEquals(Co2pHkHActivity.class.getName(), nextStarted(activity));
	}

	@Test
	public void menuKeyOpensAndClosesTheDrawer() {
		AppContentActivity activity = launchMain().get();
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		KeyEvent menuUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);

		// The menu key's key-up must report handled and open the drawer; settle plays the slide
		// before the check.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, menuUp));
		settle(layout);
		assertTrue(layout.isDrawerOpen(GravityCompat.START));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menuUp);
		settle(layout);
		assertFalse(layout.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void tutorialsLeadToTheFirstAquariumAndTheFirstEntry() {
		ActivityController<AppContentActivity> controller = launchMain();
		AppContentActivity activity = controller.get();
		// With no aquarium only the no-aquarium tutorial shows, and its image opens the
		// add-aquarium screen.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_aquarium_tutorial).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.no_logentry_tutorial).getVisibility());
		activity.findViewById(R.id.welcome_message_no_aquarium_imageview).performClick();
		assertEquals(AddAquariumActivity.class.getName(), nextStarted(activity));

		long reef = aquarium("Reef");
		// After a pause and resume the screen shows the no-entry tutorial, whose image opens the
		// add-entry screen for the new aquarium.
		controller.pause().resume();
		runStartedServices();
		assertEquals(View.GONE, activity.findViewById(R.id.no_aquarium_tutorial).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_logentry_tutorial).getVisibility());
		activity.findViewById(R.id.welcome_message_no_logentry_imageview).performClick();
		Intent addEntry = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddLogEntryActivity.class.getName(), addEntry.getComponent().getClassName());
		assertEquals(reef, addEntry.getLongExtra("aquariumId", -1));
	}

	@Test
	public void logEntriesShowDayHeadersRowsAndThumbnails() throws Exception {
		long reef = aquarium("Reef");
		// wednesday is the nearest Wednesday at least 3 days back and saturday the nearest
		// Saturday at least 28 days back; if today is a Monday they are 5 and 30.
		int wednesday = lastDayAgo(3, Calendar.WEDNESDAY), saturday = lastDayAgo(28, Calendar.SATURDAY);
		entry(reef, WATER_CHANGE, "20 litres", daysAgo(saturday));
		entry(reef, FERTILISING, "5 ml", daysAgo(wednesday));
		entry(reef, NOTE, "Snail found", daysAgo(1));
		// Only today's entry gets a photo, so only its row has a thumbnail.
		photo(entry(reef, WATER_CHANGE, "30 litres", daysAgo(0)));

		ActivityController<AppContentActivity> controller = launchMain();
		AppContentActivity activity = controller.get();
		View screen = activity.getWindow().getDecorView();
		// Four entries on four different days give eight rows, oldest day first: a header at 0, 2,
		// 4 and 6, each followed by its entry.
		assertEquals(8, entries(activity).getCount());
		TextView header = (TextView) row(activity, 0).findViewById(R.id.list_item_section_text);
		// Saturday's header is red while the weekend colour option is on; any day from 28 to 34
		// days back must read as 4 weeks ago.
		assertTrue(header.getText().toString().matches("Saturday, \\w+ \\d+ \\(4 weeks ago\\)"));
		assertEquals(Color.RED, header.getCurrentTextColor());
		header = (TextView) row(activity, 2).findViewById(R.id.list_item_section_text);
		assertTrue(header.getText().toString().endsWith(" (" + wednesday + " days ago)"));
		// -1 is the ARGB value of opaque white, the colour of a weekday header.
		assertEquals(-1, header.getCurrentTextColor());
		assertTrue(text(row(activity, 4), R.id.list_item_section_text).endsWith(" (yesterday)"));
		assertTrue(text(row(activity, 6), R.id.list_item_section_text).endsWith(" (today)"));

		View action = row(activity, 3);
		assertEquals("Fertilising", text(action, R.id.list_item_entry_title));
		assertEquals("5 ml", text(action, R.id.list_item_entry_summary));
		// An action row shows title and summary and hides the thumbnail when there is no photo; a
		// note row shows its text as the title and hides the summary.
		assertEquals(View.GONE, action.findViewById(R.id.list_item_thumb_image).getVisibility());
		View note = row(activity, 5);
		assertEquals("Snail found", text(note, R.id.list_item_entry_title));
		assertEquals(View.GONE, note.findViewById(R.id.list_item_entry_summary).getVisibility());
		ImageView thumb = (ImageView) row(activity, 7).findViewById(R.id.list_item_thumb_image);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		// The 400x300 photo is shown 128 px wide, and a file of the same name must exist in the
		// thumbs folder.
		assertEquals(128, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(AquariumLoggerApp.getThumbsFolder(), "fish.png").exists());
		assertEquals("All entries shown", text(screen, R.id.list_header_title));
		// The header counts entries, four, not rows.
		assertEquals("4 entries in total", text(screen, R.id.list_header_summary));

		// With weekend colour off, reopening leaves Saturday's header white like the others.
		new OptionDAO().setAsBoolean(OptionDAO.SHOW_WEEKEND_COLOR, false);
		controller.pause().resume();
		runStartedServices();
		header = (TextView) row(activity, 0).findViewById(R.id.list_item_section_text);
		assertEquals(-1, header.getCurrentTextColor());
	}

	@Test
	public void dayHeadersCountCalendarDaysAcrossASwitchToSummerTime() {
		// Summer time (one hour ahead) began at 02:00 yesterday, so today began 23 hours after yesterday.
		Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"));
		// Yesterday in a fixed +01:00 zone supplies the month and day of the switch.
		yesterday.add(Calendar.DATE, -1);
		int month = yesterday.get(Calendar.MONTH), hour = 3600000;
		// Raw offset 0; summer time starts yesterday at 02:00 and ends at 02:00 on the first of
		// the month six months later.
		TimeZone.setDefault(new SimpleTimeZone(0, "Summer", month, yesterday.get(Calendar.DAY_OF_MONTH), 0, 2 * hour,
				(month + 6) % 12, 1, 0, 2 * hour));
		// Noon after yesterday's midnight; yesterday's and today's midnights are only 23 hours
		// apart, so dividing that span by 24 hours would give 0 days instead of 1.
		entry(aquarium("Reef"), NOTE, "Snail found", new Date(daysAgo(1).getTime() + 12 * hour));
		AppContentActivity activity = launchMain().get();
		assertTrue(text(row(activity, 0), R.id.list_item_section_text).endsWith(" (yesterday)"));
	}

	@Test
	public void headerCountsTheShownEntriesAndLoadAllLoadsTheRest() {
		long reef = aquarium("Reef");
		// 55 entries on one day, a minute apart, so change 54 is the newest.
		for (int i = 0; i < 55; i++) {
			entry(reef, WATER_CHANGE, "change " + i, new Date(daysAgo(1).getTime() + i * 60000L));
		}
		AppContentActivity activity = launchMain().get();
		View screen = activity.getWindow().getDecorView();
		// the newest 50; their day may hold older entries, so it gets no header yet
		assertEquals(50, entries(activity).getCount());
		// change 5 is the oldest of the newest 50 and comes first, since there is no header row.
		assertEquals("change 5", ((EntryItem) entries(activity).getItem(0)).subtitle);
		assertEquals("Showing the last 50 entries", text(screen, R.id.list_header_title));
		assertEquals("55 entries in total", text(screen, R.id.list_header_summary));
		View loadAll = activity.findViewById(R.id.list_header_loadall);
		assertTrue(loadAll.isEnabled());

		// Load all fetches the other five; with the whole day loaded its header appears, so 55
		// entries plus one header give 56 rows with change 0 right after the header.
		loadAll.performClick();
		runStartedServices();
		assertEquals(56, entries(activity).getCount());
		assertEquals("change 0", ((EntryItem) entries(activity).getItem(1)).subtitle);
		assertEquals("All entries shown", text(screen, R.id.list_header_title));
		// Nothing is left to load, so the button is disabled.
		assertFalse(loadAll.isEnabled());
	}

	@Test
	public void searchFiltersByDetailsOrActionName() {
		long reef = aquarium("Reef");
		entry(reef, WATER_CHANGE, "20 litres", daysAgo(2));
		entry(reef, FERTILISING, "5 ml", daysAgo(1));
		entry(reef, NOTE, "Snail found", daysAgo(0));
		AppContentActivity activity = launchMain().get();
		LogEntriesFragment fragment = (LogEntriesFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		View screen = activity.getWindow().getDecorView();

		// The search matches details, as with litres, or the action name: fertil finds
		// Fertilising, so matching ignores case.
		assertEquals(Arrays.asList("20 litres"), search(activity, fragment, "litres"));
		assertEquals("1 entries found", text(screen, R.id.list_header_summary));
		assertEquals(Arrays.asList("5 ml"), search(activity, fragment, "fertil"));
		// A query with an apostrophe must find nothing, and the summary reads 0 entries found.
		assertEquals(Arrays.asList(), search(activity, fragment, "it's"));
		assertEquals("0 entries found", text(screen, R.id.list_header_summary));
		// An empty query shows every entry again, oldest first.
		assertEquals(Arrays.asList("20 litres", "5 ml", "Snail found"), search(activity, fragment, ""));
	}

	@Test
	public void liteVersionShowsTheAd() {
		assertEquals(View.VISIBLE, launchMain().get().findViewById(R.id.adView).getVisibility());
	}

	private long aquarium(String name) {
		Aquarium aquarium = new Aquarium();
		aquarium.setAquariumName(name);
		aquarium.setStartedOn(new Date());
		return new AquariumDAO().insert(aquarium);
	}

	private long entry(long aquariumId, long actionId, String details, Date date) {
		LogEntry entry = new LogEntry();
		entry.setAquariumId(aquariumId);
		entry.setActionId(actionId);
		// Action id NOTE (-1) makes a note, and any other id an action.
		entry.setLogType(actionId == NOTE ? LogEntry.LogEntryType.NOTE : LogEntry.LogEntryType.ACTION);
		entry.setActionDetails(details);
		entry.setLogDate(date);
		return new LogEntryDAO().insert(entry);
	}

	/** A real 400x300 image in the media folder, as the first photo of the entry. */
	private void photo(long logEntryId) throws Exception {
		// A fixed name, so a second call would write over the same file.
		File media = new File(AquariumLoggerApp.getMediaFolder(), "fish.png");
		media.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(media);
		// A blank 400x300 ARGB bitmap written to the file as a PNG at quality 100.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Photo photo = new Photo();
		photo.setInitialPath(media.getAbsolutePath());
		photo.setLocalName("fish.png");
		photo.setLogEntryId(logEntryId);
		photo.setDateAdded(new Date());
		new PhotoDAO().insert(photo);
	}

	/** Midnight (UTC) n days before today. */
	private static Date daysAgo(int n) {
		// Uses the default zone, so in the summer-time test midnight is that zone's midnight.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Adding to Calendar.DATE moves by calendar days and keeps midnight even across a
		// summer-time switch.
		day.add(Calendar.DATE, -n);
		return day.getTime();
	}

	/** The fewest days ago, at least min, that fall on the given weekday. */
	private static int lastDayAgo(int min, int weekday) {
		Calendar day = Calendar.getInstance();
		while (true) {
			// day is reset from daysAgo each round; with a valid weekday the loop ends within
			// seven steps.
			day.setTime(daysAgo(min));
			if (day.get(Calendar.DAY_OF_WEEK) == weekday) return min;
			min++;
		}
	}

	private List<String> search(AppContentActivity activity, LogEntriesFragment fragment, String text) {
		// Calls the fragment's query listener directly, then runs pending work so the list shows
		// the result.
		fragment.onQueryTextChange(text);
		runStartedServices();
		EntryAdapter entries = entries(activity);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < entries.getCount(); i++) {
			// Section headers are skipped, so only the entries' details are returned.
			if (!entries.getItem(i).isSection()) shown.add(((EntryItem) entries.getItem(i)).subtitle);
		}
		return shown;
	}

	private static EntryAdapter entries(AppContentActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.logEntries);
		// The list wraps its adapter in a HeaderViewListAdapter; the unwrapped EntryAdapter's
		// positions do not count the list header.
		return (EntryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(AppContentActivity activity, int position) {
		// Builds a new row view for the position, so the list needs no layout.
		return entries(activity).getView(position, null, (ListView) activity.findViewById(R.id.logEntries));
	}

	private static int marker(ListView drawer, int position) {
		// Inflates the row anew from the adapter and returns the visibility of its selected
		// marker.
		View row = drawer.getAdapter().getView(position, null, drawer);
		return row.findViewById(R.id.list_item_drawer_selected).getVisibility();
	}

	/** Taps a drawer row as laid out on screen. */
	private static void click(ListView drawer, int position) {
		// Lays out the rows first so getChildAt returns the on-screen view.
		shadowOf(drawer).populateItems();
		drawer.performItemClick(drawer.getChildAt(position), position, position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String nextStarted(AppContentActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Runs the drawer's slide as frames would: advance the clock, let it scroll, repeat. */
	private static void settle(DrawerLayout layout) {
		// 50 frames of 20 ms give the drawer one simulated second to finish sliding.
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			layout.computeScroll();
		}
		// Runs anything still queued after the last frame.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
