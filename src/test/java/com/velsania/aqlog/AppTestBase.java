package com.velsania.aqlog;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.velsania.aqlog.activity.AppContentActivity;
import com.velsania.aqlog.db.AquariumLoggerDatabase;
import com.velsania.aqlog.tasks.LoadLogEntriesIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs each test in the app as AquariumLoggerApp opens it, with external storage mounted. The
 * database keeps one static helper, so it is closed after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void closeDatabase() {
		AquariumLoggerDatabase.getInstance(app).close();
	}

	/** Starts the launcher as a user would, answering the EULA dialog when it shows. */
	protected ActivityController<AppContentActivity> launchMain() {
		ActivityController<AppContentActivity> controller = Robolectric.buildActivity(AppContentActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && app.getString(R.string.eula_title).equals(
				shadowOf(dialog).getTitle().toString())) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		runStartedServices();
		return controller;
	}

	/** Hands every started LoadLogEntriesIntentService intent to the service, as the OS would. */
	protected void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(LoadLogEntriesIntentService.class, intent).create().startCommand(0, 1);
			idleAll();
		}
	}

	/** Lets the service, broadcast and UI threads finish their work. */
	protected static void idleAll() {
		for (int i = 0; i < 4; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
		}
	}
}
