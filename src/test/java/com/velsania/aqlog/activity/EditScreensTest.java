/*
 * Robolectric tests that drive the screens for adding and editing aquariums, actions and log
 * entries, and the list screens that manage them, then read the DAOs to check what was stored.
 * Each test creates its data with the helpers at the bottom and starts screens through Robolectric
 * controllers. It steps through dialogs, menus and selection action modes the way a user would.
 * recreate() plays a rotation and checks that choices made before it survive. The default time
 * zone is UTC for the length of each test, so dates built with GregorianCalendar stand for the
 * same instants on any machine.
 */
package com.velsania.aqlog.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.cyvivio.widgets.datetimepicker.DateTimePicker;
import com.velsania.aqlog.AppTestBase;
import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.db.dao.PhotoDAO;
import com.velsania.aqlog.domain.Action;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.domain.LogEntry.LogEntryType;
import com.velsania.aqlog.domain.Photo;
import com.velsania.aqlog.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** Adding and editing aquariums, actions and log entries, and the selection modes of their lists. */
public class EditScreensTest extends AppTestBase {

	/** A real 1x1 PNG. */
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	/**
	 * Milliseconds in an hour and in a week, used to bound the start time of a calendar reminder.
	 */
	private static final long HOUR = 3600000L, WEEK = 7 * 24 * HOUR;

	/**
	 * DAOs used both to seed data and to read back what the screens saved.
	 */
	private final AquariumDAO aquariums = new AquariumDAO();
	private final ActionDAO actions = new ActionDAO();
	private final LogEntryDAO entries = new LogEntryDAO();
	private final PhotoDAO photos = new PhotoDAO();
	/**
	 * Default zone before the test, put back after it so later tests keep their own default.
	 */
	private TimeZone zone;

	@Before
	public void fixZone() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void addsAndEditsAquariumAndSelectsTheFirst() {
		ActivityController<AddAquariumActivity> adding = Robolectric.buildActivity(AddAquariumActivity.class).setup();
		AddAquariumActivity add = adding.get();
		field(add, R.id.addAquariumNameField).setText("Reef");
		// Tapping the started-on field opens a DatePickerDialog, which is then the latest dialog.
		add.findViewById(R.id.addAquariumStartedOnField).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2020, Calendar.MARCH, 15);
		picker.getButton(BUTTON_POSITIVE).performClick();
		// The dialog's button posts its click, and idling runs it so the date is set before the
		// screen is recreated.
		idleAll();
		// A rotation keeps the picked date.
		add = adding.recreate().get();
		// Confirming returns the new aquarium's id as lastSelectedAquariumId in the result intent.
		shadowOf(add).clickMenuItem(AddAquariumActivity.CONFIRM_CREATE_UPDATE_MENU_ID);
		long id = shadowOf(add).getResultIntent().getLongExtra("lastSelectedAquariumId", -1);
		// Midnight in UTC on the day picked in the dialog, which the stored start date must equal.
		Date started = new GregorianCalendar(2020, Calendar.MARCH, 15).getTime();
		assertEquals("Reef", aquariums.get(id).getAquariumName());
		assertEquals(started, aquariums.get(id).getStartedOn());
		// The main screen opens on the new aquarium and shows its name as the action bar title.
		assertEquals("Reef", launchMain().get().getSupportActionBar().getTitle().toString());

		// An aquariumId extra opens the screen in edit mode with the stored name filled in.
		AddAquariumActivity edit = Robolectric.buildActivity(AddAquariumActivity.class,
				new Intent(app, AddAquariumActivity.class).putExtra("aquariumId", id)).setup().get();
		EditText name = field(edit, R.id.addAquariumNameField);
		assertEquals("Reef", name.getText().toString());
		name.setText("Reef 2");
		// Back saves the edit without any confirm tap.
		edit.onBackPressed();
		assertEquals("Reef 2", aquariums.get(id).getAquariumName());

		AddAquariumActivity blank = start(AddAquariumActivity.class);
		// A name made only of spaces counts as blank: the screen finishes with RESULT_CANCELED and
		// no second aquarium is stored.
		field(blank, R.id.addAquariumNameField).setText("  ");
		shadowOf(blank).clickMenuItem(AddAquariumActivity.CONFIRM_CREATE_UPDATE_MENU_ID);
		assertTrue(blank.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).getResultCode());
		assertEquals(1, aquariums.getAquariumsCount());
	}

	@Test
	public void managesAquariumsAndDeletesSelectedWithEntriesAndPhotos() throws IOException {
		long reef = aquarium("Reef"), nano = aquarium("Nano");
		// One entry with one photo file, so deleting its aquarium must remove the entry, the photo
		// row and the file.
		long entry = entry(reef, LogEntryType.ACTION, 0, "50%");
		File photo = photo(entry);
		AquariumsManagementActivity screen = start(AquariumsManagementActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.aquariums);
		// Lays out rows so getChildAt returns a view for performItemClick.
		shadowOf(list).populateItems();
		// Reef is listed before Nano, so this list is not sorted by name.
		assertEquals(Arrays.asList("Reef", "Nano"), names(list.getAdapter()));

		// A plain tap on a row starts AddAquariumActivity for result with that aquarium's id.
		list.performItemClick(list.getChildAt(1), 1, nano);
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AddAquariumActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(nano, edit.getLongExtra("aquariumId", -1));

		// A long-press selects Reef in the selection mode, whose delete item asks for confirmation
		// before deleting.
		longPress(list, reef);
		modeAction(screen, R.id.menu_logentry_delete);
		confirm();
		assertNull(aquariums.get(reef));
		assertNull(entries.get(entry));
		assertEquals(0, photos.getPhotosCount());
		assertFalse(photo.exists());
		// The list's adapter then holds only Nano.
		assertEquals(Arrays.asList("Nano"), names(list.getAdapter()));
	}

	@Test
	public void managesActionsAndSortsThemByNameWhenAsked() {
		ActionsManagementActivity screen = start(ActionsManagementActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.actions);
		// The database comes with eight actions, Water change first.
		assertEquals("Water change", names(list.getAdapter()).get(0));

		shadowOf(screen).clickMenuItem(ActionsManagementActivity.ADD_NEW_ACTION_MENU_ID);
		Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
		AddActionActivity adding = Robolectric.buildActivity(AddActionActivity.class, add).setup().get();
		field(adding, R.id.addActionNameField).setText("algae scraping");
		shadowOf(adding).clickMenuItem(AddActionActivity.CONFIRM_CREATE_UPDATE_MENU_ID);
		// The add screen's result is handed to the manage screen by hand, after which its list
		// holds nine actions with the new one at position 8.
		shadowOf(screen).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		assertEquals(9, list.getCount());
		long added = list.getItemIdAtPosition(8);
		assertEquals("algae scraping", actions.get(added).getActionName());

		// populateItems runs again so row 8 has a view to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(8), 8, added);
		AddActionActivity editing = Robolectric.buildActivity(AddActionActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		EditText name = field(editing, R.id.addActionNameField);
		assertEquals("algae scraping", name.getText().toString());
		name.setText("Algae scraping");
		// Back saves the renamed action, as it does for aquariums.
		editing.onBackPressed();
		assertEquals("Algae scraping", actions.get(added).getActionName());

		AddActionActivity blank = start(AddActionActivity.class);
		// Confirming with an empty name stores nothing, so the count stays at nine.
		shadowOf(blank).clickMenuItem(AddActionActivity.CONFIRM_CREATE_UPDATE_MENU_ID);
		assertEquals(9, actions.getActionsCount());

		// Id 0 is the seeded Water change; delete only marks it deleted, since actions.get(0)
		// still returns it, and it leaves the list.
		longPress(list, 0);
		modeAction(screen, R.id.menu_logentry_delete);
		confirm();
		assertTrue(actions.get(0).isDeleted());
		assertFalse(names(list.getAdapter()).contains("Water change"));

		// Sorting ignores case, so "pH test" comes between "KH test" and "Temperature".
		new OptionDAO().setAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, true);
		// A new screen is started so that it reads the sort option that was just set.
		ActionsManagementActivity sortedScreen = start(ActionsManagementActivity.class);
		List<String> listed = names(((ListView) sortedScreen.findViewById(R.id.actions)).getAdapter());
		List<String> sorted = new ArrayList<String>(listed);
		// The expected order is the listed names sorted again ignoring case.
		Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, listed);
		AddLogEntryActivity entryScreen = logEntryScreen(aquarium("Reef"), -1);
		// A new entry's action spinner must list actions in the same order as the manage screen.
		assertEquals(listed, names(((Spinner) entryScreen.findViewById(R.id.add_action_type)).getAdapter()));
	}

	/**
	 * Runs on a 360x640 dp screen so the date-time dialog's buttons get a real laid-out height to
	 * check.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void addsAndEditsLogEntry() {
		long reef = aquarium("Reef");
		ActivityController<AddLogEntryActivity> adding = logEntryController(reef, -1);
		AddLogEntryActivity add = adding.get();
		((Spinner) add.findViewById(R.id.add_action_type)).setSelection(1);
		// With spinner row 1 chosen, 7.2 becomes the action details; the saved entry below has
		// action id 1.
		field(add, R.id.add_action_value).setText("7.2");
		EditText date = field(add, R.id.add_action_date);
		date.performClick();
		// The date field's click posts the dialog, and idling shows it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> labels = new ArrayList<String>();
		// Each of the dialog's three buttons must be laid out at least at its minimum height and
		// labelled Set, Reset, Cancel in that order.
		for (int id : new int[] {R.id.SetDateTime, R.id.ResetDateTime, R.id.CancelDialog}) {
			Button button = (Button) dialog.findViewById(id);
			assertTrue(button.getHeight() >= button.getMinimumHeight());
			labels.add(button.getText().toString());
		}
		assertEquals(Arrays.asList("Set", "Reset", "Cancel"), labels);
		DateTimePicker picker = (DateTimePicker) dialog.findViewById(R.id.DateTimePicker);
		Calendar picked = new GregorianCalendar(2021, Calendar.MAY, 4, 10, 30);
		picker.setTime(picked);
		dialog.findViewById(R.id.SetDateTime).performClick();
		// The field must show the picked time in DateUtil's full format.
		String shown = DateUtil.formatDateFull(app, picked.getTime());
		assertEquals(shown, date.getText().toString());
		date.performClick();
		// Reset moves the picker back to the current time, within two minutes, and Cancel then
		// leaves the field's earlier text unchanged.
		dialog.findViewById(R.id.ResetDateTime).performClick();
		assertTrue(Math.abs(picker.getDateTimeMillis() - System.currentTimeMillis()) < 2 * 60000);
		dialog.findViewById(R.id.CancelDialog).performClick();
		assertEquals(shown, date.getText().toString());
		// A rotation keeps the date set before.
		add = adding.recreate().get();
		assertEquals(shown, field(add, R.id.add_action_date).getText().toString());
		shadowOf(add).clickMenuItem(AddLogEntryActivity.CONFIRM_CREATE_UPDATE_MENU_ID);
		// The saved entry's id comes back as gotoLogEntryId in the result intent.
		long id = shadowOf(add).getResultIntent().getLongExtra("gotoLogEntryId", -1);
		LogEntry saved = entries.get(id);
		assertEquals(LogEntryType.ACTION, saved.getLogType());
		assertEquals(1, saved.getActionId());
		assertEquals("7.2", saved.getActionDetails());
		assertEquals(reef, saved.getAquariumId());
		assertEquals(picked.getTime(), saved.getLogDate());

		AddLogEntryActivity edit = logEntryScreen(reef, id);
		Spinner spinner = (Spinner) edit.findViewById(R.id.add_action_type);
		assertEquals(1, spinner.getSelectedItemId());
		// The toggle turns the entry into a note: the action spinner is hidden, and saving stores
		// type NOTE with the new text while keeping the date.
		edit.findViewById(R.id.add_action_togglebutton).performClick();
		assertEquals(View.GONE, spinner.getVisibility());
		field(edit, R.id.add_action_value).setText("Cloudy water");
		edit.onBackPressed();
		saved = entries.get(id);
		assertEquals(LogEntryType.NOTE, saved.getLogType());
		assertEquals("Cloudy water", saved.getActionDetails());
		assertEquals(picked.getTime(), saved.getLogDate());

		AddLogEntryActivity home = logEntryScreen(reef, id);
		// Reopened, the note shows the toggle checked and the spinner gone.
		assertTrue(((ToggleButton) home.findViewById(R.id.add_action_togglebutton)).isChecked());
		assertEquals(View.GONE, home.findViewById(R.id.add_action_type).getVisibility());
		field(home, R.id.add_action_value).setText("discarded");
		// The action bar's home button leaves without saving, unlike back, so the discarded text
		// is not stored.
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(home.isFinishing());
		assertEquals("Cloudy water", entries.get(id).getActionDetails());
	}

	@Test
	public void copiesPickedPhotosAndRemovesSelectedOnes() throws IOException {
		ActivityController<AddLogEntryActivity> adding = logEntryController(aquarium("Reef"), -1);
		AddLogEntryActivity add = adding.get();
		// A PNG written to the cache folder is returned as the picked content in both rounds.
		File picked = new File(app.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), PNG);
		// Each round opens the GET_CONTENT picker and answers it with the file's Uri, so the same
		// image is added twice.
		for (int i = 0; i < 2; i++) {
			shadowOf(add).clickMenuItem(AddLogEntryActivity.MANAGE_PHOTOS_MENU_ID);
			Intent get = shadowOf(add).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
			shadowOf(add).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		}
		// A rotation keeps the picked photos.
		add = adding.recreate().get();
		LinearLayout cells = (LinearLayout) add.findViewById(R.id.list_of_photos_linearLayout);
		assertEquals(2, cells.getChildCount());
		// Each pick is copied byte for byte into the media folder as its own .jpg file.
		assertEquals(2, mediaFiles().length);
		assertTrue(Arrays.equals(PNG, Files.readAllBytes(mediaFiles()[0].toPath())));

		// A long-press selects the first photo, and the remove item followed by its confirmation
		// takes it off the screen.
		cells.getChildAt(0).findViewById(R.id._image).performLongClick();
		shadowOf(add).clickMenuItem(AddLogEntryActivity.REMOVE_PHOTOS_MENU_ID);
		confirm();
		assertEquals(1, cells.getChildCount());
		shadowOf(add).clickMenuItem(AddLogEntryActivity.CONFIRM_CREATE_UPDATE_MENU_ID);
		long id = shadowOf(add).getResultIntent().getLongExtra("gotoLogEntryId", -1);
		List<Photo> saved = photos.getAllOf(id);
		assertEquals(1, saved.size());
		// Only one photo record is saved, and its file is the only .jpg left in the media folder.
		assertEquals(Arrays.asList(mediaFiles()), Arrays.asList(new File(AquariumLoggerApp.getMediaFolder(), saved.get(0).getLocalName())));
	}

	@Test
	public void entriesSelectionModeRemindsMovesAndDeletes() throws IOException {
		long reef = aquarium("Reef"), nano = aquarium("Nano");
		// Four Reef entries that all share one log time; water gets a photo below.
		long water = entry(reef, LogEntryType.ACTION, 0, "50%"), note = entry(reef, LogEntryType.NOTE, 0, "fish ok");
		long feed = entry(reef, LogEntryType.ACTION, 3, "flakes"), keep = entry(reef, LogEntryType.NOTE, 0, "kept");
		File photo = photo(water);
		ActivityController<AppContentActivity> main = launchMain();
		// The log fragment holds the selection mode, so modeMenu reads mActionMode from the
		// fragment and not from the activity.
		Object fragment = main.get().getSupportFragmentManager().findFragmentByTag("logEntriesFragmentTag");
		ListView list = (ListView) main.get().findViewById(R.id.logEntries);

		longPress(list, water);
		// Move is offered while another aquarium exists.
		assertTrue(modeMenu(fragment).findItem(R.id.menu_logentry_move).isVisible());
		// before and after bracket the calendar action so the reminder's start can be bounded.
		long before = System.currentTimeMillis();
		modeAction(fragment, R.id.menu_logentry_calendar);
		long after = System.currentTimeMillis();
		Intent event = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		long begin = event.getLongExtra("beginTime", 0);
		// The reminder must start on a whole hour, later than a week minus an hour after before
		// and no later than a week after after. If now is 10:25, 10:00 a week ahead fits, but
		// 11:00 a week ahead is too late.
		assertEquals(0, begin % HOUR);
		assertTrue(begin > before + WEEK - HOUR && begin <= after + WEEK);
		// The reminder repeats weekly 24 times; its title is the action's name and its location is
		// @ followed by the aquarium's name.
		assertEquals("FREQ=WEEKLY;COUNT=24", event.getStringExtra("rrule"));
		assertEquals("Water change", event.getStringExtra("title"));
		assertEquals("@Reef", event.getStringExtra("eventLocation"));
		// checkActivities(true) makes Robolectric refuse a start that no activity handles, so the
		// same request now ends in the calendar_no_calendar toast.
		shadowOf(app).checkActivities(true);
		longPress(list, water);
		modeAction(fragment, R.id.menu_logentry_calendar);
		assertEquals(app.getString(R.string.calendar_no_calendar), ShadowToast.getTextOfLatestToast());

		longPress(list, note);
		modeAction(fragment, R.id.menu_logentry_move);
		// Item 1 of the move dialog's aquarium list, which the assert shows is Nano.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idleAll();
		assertEquals(nano, entries.get(note).getAquariumId());
		// The moved note leaves Reef's list only after runStartedServices.
		runStartedServices();
		assertEquals(-1, rowOf(list, note));

		// Two long-presses select two entries; delete must remove both, plus water's photo row and
		// file, and leave keep.
		longPress(list, water);
		longPress(list, feed);
		modeAction(fragment, R.id.menu_logentry_delete);
		confirm();
		assertNull(entries.get(water));
		assertNull(entries.get(feed));
		assertNotNull(entries.get(keep));
		assertEquals(0, photos.getPhotosCount());
		assertFalse(photo.exists());
		runStartedServices();
		assertEquals(-1, rowOf(list, water));

		// With one aquarium left there is nowhere to move to.
		aquariums.deleteAquarium(aquariums.get(nano), entries, photos);
		// Pause and resume after the delete so the screen sees only Reef, and move is then hidden.
		main.pause().resume();
		runStartedServices();
		longPress(list, keep);
		assertFalse(modeMenu(fragment).findItem(R.id.menu_logentry_move).isVisible());
	}

	/**
	 * Builds a screen with no intent extras, runs setup and returns it.
	 */
	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private AddLogEntryActivity logEntryScreen(long aquariumId, long logEntryId) {
		return logEntryController(aquariumId, logEntryId).get();
	}

	/**
	 * logEntryId -1 opens the screen for a new entry, and an existing id opens that entry for
	 * editing.
	 */
	private ActivityController<AddLogEntryActivity> logEntryController(long aquariumId, long logEntryId) {
		return Robolectric.buildActivity(AddLogEntryActivity.class, new Intent(app, AddLogEntryActivity.class)
				.putExtra("aquariumId", aquariumId).putExtra("logEntryId", logEntryId)).setup();
	}

	/** Answers OK in the latest confirmation dialog; its button posts the click to the main looper. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idleAll();
	}

	/**
	 * Runs an item of the current selection mode's menu as if it were tapped.
	 */
	private static void modeAction(Object owner, int itemId) {
		modeMenu(owner).performIdentifierAction(itemId, 0);
	}

	/** The menu of the support action mode the screen or fragment keeps in its mActionMode field. */
	private static Menu modeMenu(Object owner) {
		// Reads a private field by reflection, so call this only after a long-press: without an
		// active mode the field is null and getMenu fails.
		ActionMode mode = ReflectionHelpers.getField(owner, "mActionMode");
		return mode.getMenu();
	}

	private static EditText field(Activity screen, int id) {
		return (EditText) screen.findViewById(id);
	}

	/**
	 * Position of the item with this id, or -1 if it is not listed.
	 */
	private static int rowOf(ListView list, long id) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemIdAtPosition(i) == id) {
				return i;
			}
		}
		return -1;
	}

	private static void longPress(ListView list, long id) {
		int row = rowOf(list, id);
		// Fails with the id in the message, instead of pressing row -1.
		assertTrue("no row for " + id, row >= 0);
		// The listener is called directly with a null view, the same way for aquarium, action and
		// entry lists.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, id);
	}

	/**
	 * Items are Actions or else Aquariums; any other item type fails the cast.
	 */
	private static List<String> names(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.add(item instanceof Action ? ((Action) item).getActionName() : ((Aquarium) item).getAquariumName());
		}
		return names;
	}

	private static File[] mediaFiles() {
		// Photo copies are the .jpg files in the media folder, sorted so the order is stable; if
		// the folder is missing, listFiles gives null and the sort fails.
		File[] files = AquariumLoggerApp.getMediaFolder().listFiles((dir, name) -> name.endsWith(".jpg"));
		Arrays.sort(files);
		return files;
	}

	private long aquarium(String name) {
		Aquarium aquarium = new Aquarium();
		aquarium.setAquariumName(name);
		aquarium.setStartedOn(new Date(0));
		return aquariums.insert(aquarium);
	}

	private long entry(long aquariumId, LogEntryType type, long actionId, String details) {
		LogEntry entry = new LogEntry();
		entry.setAquariumId(aquariumId);
		entry.setLogType(type);
		entry.setActionId(actionId);
		entry.setActionDetails(details);
		// All entries share one fixed log time.
		entry.setLogDate(new GregorianCalendar(2024, Calendar.JUNE, 3, 9, 0).getTime());
		return entries.insert(entry);
	}

	private File photo(long logEntryId) throws IOException {
		// The file is named after the entry id and written into the media folder, which is created
		// if needed.
		File file = new File(AquariumLoggerApp.getMediaFolder(), "p" + logEntryId + ".jpg");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), PNG);
		Photo photo = new Photo();
		photo.setLogEntryId(logEntryId);
		photo.setLocalName(file.getName());
		// The photo record stores both the bare file name and the full path.
		photo.setInitialPath(file.getPath());
		photo.setDateAdded(new Date());
		photos.insert(photo);
		return file;
	}
}
