/*
 * Runs the DAOs against the app's SQLite database and checks the results through the domain
 * objects. The tests cover the seeded actions, row updates and deletes, entry listing and search,
 * first-photo lookup, option storage across a reopen, and upgrades from schema versions 1 to 3.
 * Rows come from the static builders at the end of the file. The asserted aquarium and photo ids
 * of 1 and 2 rely on each test starting with those tables empty.
 */
package com.velsania.aqlog.db;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.velsania.aqlog.AppTestBase;
import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.db.dao.PhotoDAO;
import com.velsania.aqlog.db.tables.LogEntryItemView;
import com.velsania.aqlog.domain.Action;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.domain.LogEntryItem;
import com.velsania.aqlog.domain.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class DataLayerTest extends AppTestBase {

	/**
	 * The same DAO objects are used again after the database is closed and reopened, so they must
	 * not depend on one open connection.
	 */
	private final AquariumDAO aquariumDAO = new AquariumDAO();
	private final ActionDAO actionDAO = new ActionDAO();
	private final LogEntryDAO logEntryDAO = new LogEntryDAO();
	private final OptionDAO optionDAO = new OptionDAO();
	private final PhotoDAO photoDAO = new PhotoDAO();

	@Test
	public void newDatabaseStartsWithTheInitialActions() {
		// Seeded actions must follow the resource array's order, and the action at index i must
		// have id i, starting from 0.
		List<String> expected = Arrays.asList(app.getResources().getStringArray(R.array.initial_action_names));
		List<Action> actions = actionDAO.getAll();
		assertEquals(expected.size(), actions.size());
		for (int i = 0; i < actions.size(); i++) {
			assertEquals(i, actions.get(i).getId());
			assertEquals(expected.get(i), actions.get(i).getActionName());
			assertFalse(actions.get(i).isDeleted());
		}
	}

	@Test
	public void rowsAreInsertedReadUpdatedAndDeleted() throws Exception {
		// Aquarium ids start at 1 in an empty table, while seeded action ids start at 0.
		long first = aquariumDAO.insert(aquarium("Reef"));
		long second = aquariumDAO.insert(aquarium("Nano"));
		assertEquals(1, first);
		assertEquals(2, second);
		Aquarium reef = aquariumDAO.get(first);
		reef.setAquariumName("Reef 2");
		assertTrue(aquariumDAO.updateAquarium(reef));
		assertEquals("Reef 2", aquariumDAO.get(first).getAquariumName());
		// The update must leave startedOn as the builder set it, Date(1000).
		assertEquals(new Date(1000), aquariumDAO.get(first).getStartedOn());

		// actions: max + 1, soft delete, listing by name ignores case
		int initialCount = actionDAO.getActionsCount();
		Action zinc = action("zinc test");
		actionDAO.insert(zinc);
		// The new id equals the count before the insert. With seeded ids 0 to n-1 that is max + 1:
		// five seeded actions give zinc the id 5.
		assertEquals(initialCount, zinc.getId());
		Action alpha = action("Alpha");
		actionDAO.insert(alpha);
		alpha.setDeleted(true);
		assertTrue(actionDAO.updateAction(alpha));
		assertTrue(actionDAO.get(alpha.getId()).isDeleted());
		// Alpha is soft-deleted, so only the seeded actions plus zinc remain. The loop checks that
		// passing true sorts them by name, ignoring case.
		List<Action> notDeleted = actionDAO.getAllNotDeleted(true);
		assertEquals(initialCount + 1, notDeleted.size());
		for (int i = 1; i < notDeleted.size(); i++) {
			assertTrue(notDeleted.get(i - 1).getActionName().compareToIgnoreCase(notDeleted.get(i).getActionName()) <= 0);
		}
		// With false, zinc, the highest id still listed, sits at index initialCount, which implies
		// id order.
		assertEquals(zinc.getId(), actionDAO.getAllNotDeleted(false).get(initialCount).getId());

		// entries and photos; deleting the aquarium deletes both, with the photo files
		long entryId = logEntryDAO.insert(entry(first, zinc.getId(), "0.5 mg", 5000));
		long otherEntry = logEntryDAO.insert(entry(second, zinc.getId(), "1", 6000));
		LogEntry stored = logEntryDAO.get(entryId);
		assertEquals(LogEntry.LogEntryType.ACTION, stored.getLogType());
		stored.setActionDetails("0.6 mg");
		assertTrue(logEntryDAO.updateLogEntry(stored));
		assertEquals("0.6 mg", logEntryDAO.get(entryId).getActionDetails());
		Photo photo = photo(entryId, "p1.jpg", 7000);
		photoDAO.insert(photo);
		assertEquals(1, photo.getId());
		// The file is created under the media folder with the photo's local name, so the cascade
		// can be seen removing it from disk.
		File media = new File(AquariumLoggerApp.getMediaFolder(), "p1.jpg");
		media.getParentFile().mkdirs();
		assertTrue(media.createNewFile());

		assertTrue(aquariumDAO.deleteAquarium(aquariumDAO.get(first), logEntryDAO, photoDAO));
		assertNull(aquariumDAO.get(first));
		assertNull(logEntryDAO.get(entryId));
		assertEquals(0, photoDAO.getPhotosCount());
		assertFalse(media.exists());
		// The other aquarium's entry survives, so the cascade stays within the deleted aquarium.
		assertNotNull(logEntryDAO.get(otherEntry));
	}

	@Test
	public void entriesAreListedNewestFirstAndFilteredBySearchText() {
		long aquariumId = aquariumDAO.insert(aquarium("Reef"));
		Action ph = action("pH test");
		actionDAO.insert(ph);
		logEntryDAO.insert(entry(aquariumId, ph.getId(), "7.2", 1000));
		logEntryDAO.insert(entry(aquariumId, ph.getId(), "6.9", 3000));
		// A note with action id 0 must come back with a null action name.
		LogEntry note = entry(aquariumId, 0, "fish's new home", 2000);
		note.setLogType(LogEntry.LogEntryType.NOTE);
		logEntryDAO.insert(note);
		// This entry is the newest of all but belongs to another aquarium, so it must not appear
		// in any listing below.
		logEntryDAO.insert(entry(aquariumDAO.insert(aquarium("Other")), ph.getId(), "8.0", 4000));

		// Dates are 3000 (6.9), 2000 (note) and 1000 (7.2), so newest first with limit 2 gives 6.9
		// and then the note. A limit of -1 returns all 3.
		List<LogEntryItem> limited = logEntryDAO.getAllOfWithLimit(aquariumId, 2);
		assertEquals(Arrays.asList("6.9", "fish's new home"), details(limited));
		assertEquals("pH test", limited.get(0).getActionName());
		assertNull(limited.get(1).getActionName());
		assertEquals(3, logEntryDAO.getAllOfWithLimit(aquariumId, -1).size());
		assertEquals(3, logEntryDAO.getLogEntriesCount(aquariumId));

		// "PH T" matches the action name "pH test" without regard to case, so it finds both pH
		// entries, newest first.
		assertEquals(Arrays.asList("6.9", "7.2"), details(logEntryDAO.getAllOf(aquariumId, "PH T")));
		assertEquals(Arrays.asList("7.2"), details(logEntryDAO.getAllOf(aquariumId, "7.2")));
		// A single quote in the search text is matched literally against the details.
		assertEquals(Arrays.asList("fish's new home"), details(logEntryDAO.getAllOf(aquariumId, "fish's")));
	}

	@Test
	public void theFirstPhotoOfEachEntryIsFound() {
		long aquariumId = aquariumDAO.insert(aquarium("Reef"));
		long withPhotos = logEntryDAO.insert(entry(aquariumId, 0, "a", 1000));
		long withoutPhotos = logEntryDAO.insert(entry(aquariumId, 0, "b", 2000));
		// Photos are added later-dated first, so the first photo is chosen by dateAdded, not by
		// insertion order.
		photoDAO.insert(photo(withPhotos, "later.jpg", 9000));
		photoDAO.insert(photo(withPhotos, "earlier.jpg", 8000));
		long sameTime = logEntryDAO.insert(entry(aquariumId, 0, "c", 3000));
		// Both photos share one date, so insertion order breaks the tie.
		photoDAO.insert(photo(sameTime, "added first.jpg", 7000));
		photoDAO.insert(photo(sameTime, "added second.jpg", 7000));

		Hashtable<Long, Photo> first = photoDAO.getFirstPhotoOf(logEntryDAO.getAllOfWithLimit(aquariumId, -1));
		assertEquals("earlier.jpg", first.get(withPhotos).getLocalName());
		assertEquals("added first.jpg", first.get(sameTime).getLocalName());
		// Entries with no photo get no key at all, rather than a null value.
		assertFalse(first.containsKey(withoutPhotos));
		assertTrue(photoDAO.getFirstPhotoOf(new ArrayList<LogEntryItem>()).isEmpty());
	}

	@Test
	public void optionsAreReadBackAsStringBooleanAndLongAfterARestart() {
		// Unset options return the caller's default.
		assertEquals(-1L, optionDAO.getAsLong(OptionDAO.LAST_SELECTED_AQUARIUM_ID, -1L));
		assertTrue(optionDAO.getAsBoolean(OptionDAO.SHOW_WEEKEND_COLOR, true));
		optionDAO.setAsLong(OptionDAO.LAST_SELECTED_AQUARIUM_ID, 42);
		// Setting a key twice replaces the value, so three distinct names give a count of 3.
		optionDAO.setAsLong(OptionDAO.LAST_SELECTED_AQUARIUM_ID, 7);
		optionDAO.setAsBoolean(OptionDAO.SHOW_WEEKEND_COLOR, false);
		optionDAO.setAsString("name", "value");
		assertEquals(3, optionDAO.getOptionsCount());

		// Closing and fetching the instance again makes the reads below come from storage.
		AquariumLoggerDatabase.getInstance(app).close();
		AquariumLoggerDatabase.getInstance(app);
		assertEquals(7L, optionDAO.getAsLong(OptionDAO.LAST_SELECTED_AQUARIUM_ID, -1L));
		assertFalse(optionDAO.getAsBoolean(OptionDAO.SHOW_WEEKEND_COLOR, true));
		assertEquals("value", optionDAO.getAsString("name", null));
	}

	@Test
	public void olderDatabasesAreUpgradedToVersion4() {
		// Version v gets the first v + 2 statements: version 1 has three tables, version 2 adds
		// options, version 3 adds the view. None has a photos table, so every upgrade must create
		// one.
		String[] oldSchema = {
				"create table aquariums (_id long not null primary key, aquariumName nvarchar(255) not null, startedOn long)",
				"create table actions (_id long not null primary key, name nvarchar(255) not null, deleted int not null)",
				"create table logentries (_id long not null primary key, logDate long, logType nvarchar(1) not null, "
						+ "actionId long, actionDetails nvarchar(1024) not null, aquariumId long)",
				"create table options (_id long not null primary key, name nvarchar(255) not null, value nvarchar(255))",
				LogEntryItemView.VIEW_DDL };
		for (int version = 1; version <= 3; version++) {
			AquariumLoggerDatabase.getInstance(app).close();
			// This must be the file name the app's database opens, or the upgrade would never run.
			File file = app.getDatabasePath("aql_db");
			SQLiteDatabase.deleteDatabase(file);
			file.getParentFile().mkdirs();
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
			for (int i = 0; i < version + 2; i++) {
				old.execSQL(oldSchema[i]);
			}
			// The stored version tells the database which upgrade steps to run when it is next
			// opened.
			old.setVersion(version);
			old.close();

			// Reopening runs the upgrade. The writes that follow prove each table, including
			// photos and options, is usable afterwards.
			AquariumLoggerDatabase.getInstance(app);
			long aquariumId = aquariumDAO.insert(aquarium("Upgraded " + version));
			long entryId = logEntryDAO.insert(entry(aquariumId, 0, "kept", 1000));
			photoDAO.insert(photo(entryId, "x.jpg", 1000));
			optionDAO.setAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, true);
			assertEquals("version " + version, 1, logEntryDAO.getAllOf(aquariumId, "kept").size());
			assertEquals(1, photoDAO.getAllOf(entryId).size());
			assertTrue(optionDAO.getAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, false));
			assertEquals(4, AquariumLoggerDatabase.getDb(false).getVersion());
		}
	}

	private static List<String> details(List<LogEntryItem> items) {
		List<String> result = new ArrayList<String>();
		for (LogEntryItem item : items) {
			result.add(item.getActionDetails());
		}
		return result;
	}

	/**
	 * startedOn is fixed at Date(1000) so the update check can compare against it.
	 */
	private static Aquarium aquarium(String name) {
		Aquarium aquarium = new Aquarium();
		aquarium.setAquariumName(name);
		aquarium.setStartedOn(new Date(1000));
		return aquarium;
	}

	private static Action action(String name) {
		Action action = new Action();
		action.setActionName(name);
		return action;
	}

	/**
	 * Entries default to ACTION; callers switch the type to NOTE where needed.
	 */
	private static LogEntry entry(long aquariumId, long actionId, String details, long date) {
		LogEntry entry = new LogEntry();
		entry.setAquariumId(aquariumId);
		entry.setActionId(actionId);
		entry.setActionDetails(details);
		entry.setLogDate(new Date(date));
		entry.setLogType(LogEntry.LogEntryType.ACTION);
		return entry;
	}

	/**
	 * The initial path is derived from the local name, so each photo gets a distinct path.
	 */
	private static Photo photo(long logEntryId, String localName, long dateAdded) {
		Photo photo = new Photo();
		photo.setLogEntryId(logEntryId);
		photo.setLocalName(localName);
		photo.setInitialPath("content://media/" + localName);
		photo.setDateAdded(new Date(dateAdded));
		return photo;
	}
}
