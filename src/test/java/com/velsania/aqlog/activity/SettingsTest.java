/*
 * Robolectric tests drive SettingsActivity through its preferences. Each test clicks a preference
 * by key, lets the main looper run the posted result, then checks the latest alert dialog, toast,
 * started intent, stored option or a file in DatabaseUtil's database folder. addData seeds fixed
 * rows, and dump flattens all five DAO tables into one string, so restore tests can compare the
 * whole database before and after. Restore reads the database.xml that a backup wrote, so each
 * restore test backs up first. Export tests unzip the XLSX and match raw XML fragments built with
 * cell.
 */
package com.velsania.aqlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;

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
import com.velsania.aqlog.domain.Photo;
import com.velsania.aqlog.util.DatabaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: backup, restore, XLSX export, options, feedback, about and the links to other screens. */
@Config(qualifiers = "en-rUS")
public class SettingsTest extends AppTestBase {

	/**
	 * Built fresh before each test by openSettings; click and restore act on this instance.
	 */
	private SettingsActivity settings;

	@Before
	public void openSettings() {
		// DatabaseAsyncTask's background work runs at once; its result is posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start and resume, so its preferences exist
		// when the test begins.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void backupWritesEveryTableToTheShownFolder() throws Exception {
		// Rows must exist before the click so the backup has something in every table to write.
		addData();
		click("backupDatabase");

		File folder = DatabaseUtil.getDatabaseFolder();
		// Ties the folder shown to the user to the folder actually written.
		assertEquals("Backups are stored in " + folder, settings.findPreference("backupFolder").getSummary());
		String xml = new String(Files.readAllBytes(new File(folder, "database.xml").toPath()), "UTF-8");
		// One fragment per table: aquarium, action, log entry, option and photo.
		for (String part : new String[] { "<aquariumName>Reef</aquariumName>", "<actionName>pH test</actionName>",
				"<actionDetails>pH 7.2 now</actionDetails>", "<optionName>show_sorted_actions</optionName>",
				"<localName>p1.jpg</localName>" }) {
			assertTrue(part, xml.contains(part));
		}
		assertResult("Success", "Operation completed successfully.");
		// After a success the neutral "Open file" button is shown; after an error it is gone, as
		// resultDialogShowsTheErrorCode checks.
		View openFile = latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(View.VISIBLE, openFile.getVisibility());
		assertEquals("Open file", ((Button) openFile).getText().toString());
	}

	@Test
	public void restoreBringsBackTheBackedUpDataWithTheirIds() throws Exception {
		addData();
		// Taken before the backup; the final comparison shows the restore returned exactly this
		// state.
		String backedUp = dump();
		click("backupDatabase");

		// Each edit below touches a different table (rename, extra aquarium, emptied entries and
		// photos, flipped option), so restore must rewrite all of them.
		Aquarium reef = new AquariumDAO().get(7);
		reef.setAquariumName("Renamed");
		new AquariumDAO().updateAquarium(reef);
		new AquariumDAO().insert(aquarium(0, "Added"));
		new LogEntryDAO().importDeleteAll();
		new PhotoDAO().importDeleteAll();
		new OptionDAO().setAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, true);
		// Proves the edits changed the dump; without it the final equality could pass with no
		// restore at all.
		assertNotEquals(backedUp, dump());

		restore();

		assertResult("Success", "Operation completed successfully.");
		// Ids, and dates to the millisecond, are those of the file.
		assertEquals(backedUp, dump());
	}

	@Test
	public void restoreThatFailsOnARowKeepsTheCurrentData() throws Exception {
		addData();
		click("backupDatabase");
		// The file lists the first photo twice, so its second insert breaks the primary key.
		File file = new File(DatabaseUtil.getDatabaseFolder(), "database.xml");
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Bounds of the first photo element, end past its closing tag; the rewrite keeps the text
		// up to that end, then repeats from start, so the first photo appears twice in a row.
		int start = xml.indexOf("<photo>"), end = xml.indexOf("</photo>") + "</photo>".length();
		Files.write(file.toPath(), (xml.substring(0, end) + xml.substring(start)).getBytes("UTF-8"));
		// The extra aquarium makes the current data differ from the file, so the final equality
		// shows the current rows were kept, not a partial import.
		new AquariumDAO().insert(aquarium(0, "Added"));
		String current = dump();

		restore();

		assertEquals("Error", shadowOf(latestDialog()).getTitle().toString());
		// Only the error code in the message is checked, not its full text.
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("E_EXCEPTION_IMPORT"));
		assertEquals(current, dump());
	}

	@Test
	public void resultDialogShowsTheErrorCode() {
		// A fresh test has no database folder yet (mkdirs below must return true), giving
		// E_DBDIR_NOT_FOUND; the steps depend on this order.
		restore();
		assertResult("Error", "Operation failed (E_DBDIR_NOT_FOUND). Please check the logs.");
		assertEquals(View.GONE, latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

		// Now the folder exists but holds no database.xml, giving E_DBFILE_NOT_FOUND.
		assertTrue(DatabaseUtil.getDatabaseFolder().mkdirs());
		restore();
		assertResult("Error", "Operation failed (E_DBFILE_NOT_FOUND). Please check the logs.");

		// Nothing was added, so export finds no aquarium.
		click("exportDatabaseToXls");
		assertResult("Error", "Operation failed (E_NO_AQUARIUMS). Please check the logs.");
	}

	@Test
	public void exportWritesOneSheetPerAquariumWithARowPerEntry() throws Exception {
		addData();
		// Aquarium 9 has no entries, so its sheet must hold the header row only.
		new AquariumDAO().insertUsingId(aquarium(9, "Quarantine"));
		click("exportDatabaseToXls");
		assertResult("Success", "Operation completed successfully.");

		List<String> parts = unzip(new File(DatabaseUtil.getDatabaseFolder(), "database.xlsx"));
		// unzip alternates names and contents, so the element after a name is that entry's text.
		String workbook = parts.get(parts.indexOf("xl/workbook.xml") + 1);
		assertTrue(workbook.contains("<sheet name=\"Reef\" sheetId=\"1\""));
		assertTrue(workbook.contains("<sheet name=\"Quarantine\" sheetId=\"2\""));
		String header = "<row r=\"1\">" + cell("A1", "Date") + cell("B1", "Type") + cell("C1", "Action")
				+ cell("D1", "Value") + cell("E1", "Number") + "</row>";
		String reef = parts.get(parts.indexOf("xl/worksheets/sheet1.xml") + 1);
		// The entry of 2024-01-02 15:04:05.321 shows in US short format as "1/2/24 3:04 PM"; E2 is
		// a plain numeric cell holding 7.2 while D2 keeps the full details text. The note row has
		// no C or E cell, and </sheetData> right after it proves no further rows.
		assertTrue(reef, reef.contains(header
				+ "<row r=\"2\">" + cell("A2", "1/2/24 3:04 PM") + cell("B2", "Action") + cell("C2", "pH test")
				+ cell("D2", "pH 7.2 now") + "<c r='E2'><v>7.2</v></c></row>"
				+ "<row r=\"3\">" + cell("A3", "1/3/24 8:30 AM") + cell("B3", "Note") + cell("D3", "Fish look fine")
				+ "</row></sheetData>"));
		String quarantine = parts.get(parts.indexOf("xl/worksheets/sheet2.xml") + 1);
		assertTrue(quarantine, quarantine.contains("<sheetData>" + header + "</sheetData>"));
	}

	@Test
	public void openFileShowsTheExportInAViewer() {
		addData();
		click("exportDatabaseToXls");
		String xlsxType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		// Registered before the click so the viewer intent can carry the spreadsheet type checked
		// below.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("xlsx", xlsxType);
		// Kept because the second click is on the same dialog; no new dialog appears on the toast
		// path.
		AlertDialog result = latestDialog();

		clickButton(result, AlertDialog.BUTTON_NEUTRAL);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(DatabaseUtil.getDatabaseFolder(), "database.xlsx")), view.getData());
		assertEquals(xlsxType, view.getType());

		// From here starting an activity with no resolving handler throws, and the screen must
		// answer with a toast.
		shadowOf(app).checkActivities(true);
		clickButton(result, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("No app found (.xlsx)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkboxesAreStoredAsOptionsAndTheActionsScreenFollows() {
		OptionDAO options = new OptionDAO();
		CheckBoxPreference weekend = (CheckBoxPreference) settings.findPreference("show_weekend_color");
		// Weekend colour starts checked and sorted actions unchecked when no option row is stored.
		assertTrue(weekend.isChecked());
		click("show_weekend_color");
		assertEquals("false", options.getAsString(OptionDAO.SHOW_WEEKEND_COLOR, null));
		assertFalse(((CheckBoxPreference) settings.findPreference("show_sorted_actions")).isChecked());
		click("show_sorted_actions");
		assertEquals("true", options.getAsString(OptionDAO.SHOW_SORTED_ACTIONS, null));
		// Case-insensitive order: "pH test" comes between "KH test" and "Temperature" although
		// lowercase p sorts after uppercase letters.
		assertEquals(Arrays.asList("CO2", "Feeding", "Fertilising", "Filter cleaning", "KH test", "pH test",
				"Temperature", "Water change"), listedActions());

		click("show_sorted_actions");
		assertEquals("false", options.getAsString(OptionDAO.SHOW_SORTED_ACTIONS, null));
		assertEquals(Arrays.asList("Water change", "pH test", "KH test", "Feeding", "Filter cleaning", "Fertilising",
				"CO2", "Temperature"), listedActions());

		// A new activity reads the stored option, so the unchecked state was persisted, not only
		// shown.
		SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((CheckBoxPreference) reopened.findPreference("show_weekend_color")).isChecked());
	}

	@Test
	public void sendFeedbackOffersAnEmailWithTheVersionAndDeviceDetails() throws Exception {
		click("sendFeedback");
		// No handler for email exists by default, so the screen shows a toast and starts nothing.
		assertEquals("No email app found.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A fake activity with a filter for ACTION_SEND of type message/rfc822 gives the email
		// intent a handler.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("message/rfc822");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
		click("sendFeedback");

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		// Edition, version and build match the about summary.
		assertEquals("Aquarium Logger (Lite, 2.1 build 21) feedback", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("Hello,\n"));
		// Build.MODEL is whatever Robolectric reports, so it is read rather than hard-coded.
		assertTrue(body, body.contains("Device details (please keep them, they help to find problems):\n"
				+ "------------------\nPhone Model: " + Build.MODEL + "\n"));
	}

	@Test
	public void aboutShowsTheLiteEditionVersionAndBuild() {
		// No unlocker package is installed in this test, so the edition is Lite.
		assertEquals("Lite, 2.1 build 21", settings.findPreference("about").getSummary().toString());
	}

	@Test
	public void aboutShowsProAndSwitchToProIsGoneWhenTheUnlockerIsInstalled() {
		PackageManager pm = app.getPackageManager();
		// The app's own package and the unlocker get the same signature array, the set-up in which
		// Pro is expected.
		Signature[] signatures = { new Signature("0a1b2c") };
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo unlocker = new PackageInfo();
		unlocker.packageName = AquariumLoggerApp.PRO_PACKAGE;
		unlocker.signatures = signatures;
		shadowOf(pm).installPackage(unlocker);

		// A new activity is built because the one from openSettings was created before the
		// unlocker existed.
		SettingsActivity pro = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertNull(pro.findPreference("switchToPro"));
		assertEquals("Pro, 2.1 build 21", pro.findPreference("about").getSummary().toString());
	}

	@Test
	public void changeLogShowsTheFullLog() {
		click("changelog");
		assertEquals("Change log", shadowOf(latestDialog()).getTitle().toString());
		String log = shadowOf(latestDialog()).getMessage().toString();
		// The log lists the newest version (2.1) first and 1.0 last.
		assertTrue(log, log.startsWith("2.1\n \u2022 Tools menu"));
		assertTrue(log, log.endsWith("1.0\n \u2022 Log actions and notes for each of your aquariums\n"
				+ " \u2022 Charts of measured values over time\n \u2022 Backup and restore of all data\n"));
	}

	@Test
	public void switchToProOpensTheStorePageOfTheUnlocker() {
		click("switchToPro");
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.velsania.aqlog.unlocker"), store.getData());

		// Unresolvable starts now throw, so the second click must show the toast instead.
		shadowOf(app).checkActivities(true);
		click("switchToPro");
		assertEquals("No app found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manageAquariumsAndActionsOpenTheirScreens() {
		click("manageAquariums");
		// getNextStartedActivity consumes started intents in order, so each click is checked
		// against its own intent.
		assertEquals(AquariumsManagementActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click("manageActions");
		assertEquals(ActionsManagementActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers

	private void click(String key) {
		// Idling runs the posted results and dialog work before the caller's assertions.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void restore() {
		click("restoreDatabase");
		// Restore first asks for confirmation; only the positive button starts it.
		assertEquals("Confirmation", shadowOf(latestDialog()).getTitle().toString());
		clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	private static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog() {
		// Returns the most recently shown dialog, so callers fetch it again after each action.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertResult(String title, String message) {
		assertEquals(title, shadowOf(latestDialog()).getTitle().toString());
		assertEquals(message, shadowOf(latestDialog()).getMessage().toString());
	}

	/** Aquarium 7 with an action (pH test) and a note, two photos and an option; dates carry milliseconds. */
	private static void addData() {
		// Id 7 matches the aquarium id that entry hard-codes.
		new AquariumDAO().insertUsingId(aquarium(7, "Reef"));
		LogEntryDAO entries = new LogEntryDAO();
		// Month 0 is January; action id 1 is the action the backup and export show as "pH test",
		// and the returned id links both photos.
		long measured = entries.insert(entry(new GregorianCalendar(2024, 0, 2, 15, 4, 5), LogEntry.LogEntryType.ACTION, 1, "pH 7.2 now"));
		entries.insert(entry(new GregorianCalendar(2024, 0, 3, 8, 30, 0), LogEntry.LogEntryType.NOTE, 0, "Fish look fine"));
		Photo photo = new Photo();
		photo.setInitialPath("/sdcard/DCIM/p1.jpg");
		photo.setLocalName("p1.jpg");
		photo.setLogEntryId(measured);
		// Non-zero milliseconds (456, 789) make a restore that dropped them fail the dump
		// comparison.
		photo.setDateAdded(new Date(1704200000456L));
		new PhotoDAO().insert(photo);
		// A new photo has no local name yet.
		Photo unnamed = new Photo();
		unnamed.setInitialPath("/sdcard/DCIM/p2.jpg");
		unnamed.setLogEntryId(measured);
		unnamed.setDateAdded(new Date(1704200000789L));
		new PhotoDAO().insert(unnamed);
		// Stored as false so the option table has a row for backup and for the restore test to
		// flip.
		new OptionDAO().setAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, false);
	}

	private static Aquarium aquarium(long id, String name) {
		Aquarium aquarium = new Aquarium();
		// Callers pass 0 when they use insert, and a real id with insertUsingId.
		aquarium.setId(id);
		aquarium.setAquariumName(name);
		aquarium.setStartedOn(new Date(1600000000789L));
		return aquarium;
	}

	private static LogEntry entry(GregorianCalendar date, LogEntry.LogEntryType type, long actionId, String details) {
		LogEntry entry = new LogEntry();
		entry.setAquariumId(7);
		// Adding 321 ms gives each entry date a millisecond part for the same reason.
		entry.setLogDate(new Date(date.getTimeInMillis() + 321));
		entry.setLogType(type);
		entry.setActionId(actionId);
		entry.setActionDetails(details);
		return entry;
	}

	/** Every row of every table, field by field, dates as milliseconds. */
	private static String dump() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (List<?> table : Arrays.asList(new AquariumDAO().getAll(), new ActionDAO().getAll(), new LogEntryDAO().getAll(),
				new OptionDAO().getAll(), new PhotoDAO().getAll())) {
			for (Object row : table) {
				// Declared fields of the row's own class only, skipping static constants; each
				// value ends with '|' and each row with a newline.
				for (Field field : row.getClass().getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						Object value = field.get(row);
						// Dates become milliseconds so a difference below a second shows; other
						// values are appended as text, a null as "null".
						sb.append(value instanceof Date ? ((Date) value).getTime() : value).append('|');
					}
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private List<String> listedActions() {
		// A new screen per call, so the list follows the option stored at that moment.
		ActionsManagementActivity screen = Robolectric.buildActivity(ActionsManagementActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.actions);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((Action) list.getItemAtPosition(i)).getActionName());
		}
		return names;
	}

	private static String cell(String ref, String text) {
		// Matches the writer's output byte for byte: the reference in single quotes, other
		// attributes in double quotes.
		return "<c r='" + ref + "' t=\"inlineStr\"><is><t xml:space=\"preserve\">" + text + "</t></is></c>";
	}

	/** Entry names each followed by the entry's text. */
	private static List<String> unzip(File file) throws Exception {
		List<String> parts = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads only to the end of the current entry, since the stream reports end of data
				// there.
				zip.transferTo(bytes);
				parts.add(entry.getName());
				parts.add(bytes.toString("UTF-8"));
			}
		}
		return parts;
	}
}
