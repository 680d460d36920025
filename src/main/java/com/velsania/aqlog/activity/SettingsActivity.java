/*
 * Builds the settings screen from an XML preference resource and attaches a handler to each entry.
 * The entries open the management screens, run backup, restore or spreadsheet export as a
 * DatabaseAsyncTask, compose a feedback email, show the changelog, and store two display options
 * through OptionDAO. The task reports back through the DatabaseDelegatee callbacks: asyncStarting
 * shows a progress dialog, and asyncComplete closes it and shows a result dialog. On a
 * configuration change, the running task is detached and handed to the new instance, which
 * re-attaches it in onCreate.
 */
package com.velsania.aqlog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.tasks.DatabaseAsyncTask;
import com.velsania.aqlog.tasks.DatabaseDelegatee;
import com.velsania.aqlog.tasks.DatabaseResult;
import com.velsania.aqlog.util.DatabaseUtil;
import com.velsania.aqlog.util.EmailUtils;
import com.velsania.aqlog.util.ProUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import sheetrock.panda.changelog.ChangeLog;

/**
 * Acts as the delegate that DatabaseAsyncTask calls when an operation starts and when it ends.
 */
public class SettingsActivity extends PreferenceActivity implements DatabaseDelegatee {

	private static String TAG = "com.velsania.aqlog.activity.SettingsActivity";
	private AquariumLoggerApp app;
	private DatabaseAsyncTask asyncTask;
	private ProgressDialog progressDialog;
	private AquariumDAO aquariumDAO;
	private OptionDAO optionDAO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (AquariumLoggerApp) getApplication();
		optionDAO = new OptionDAO();
		aquariumDAO = new AquariumDAO();

		addPreferencesFromResource(R.xml.settings);

		// Null on a first launch; after a configuration change it is the task returned by
		// onRetainNonConfigurationInstance.
		asyncTask = (DatabaseAsyncTask) getLastNonConfigurationInstance();

		if ((asyncTask != null) && (asyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
			// A task that was created but never executed is attached and started here. Calling
			// execute moves it to RUNNING, so the next check also applies to it.
			if (asyncTask.getStatus() == AsyncTask.Status.PENDING) {
				asyncTask.attach(this);
				asyncTask.execute();
			}
			// The dialog is created before attaching, so a completion callback arriving afterwards
			// has a dialog to cancel.
			if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				manageProgressDialog(this, true);
				asyncTask.attach(this);
			}
		}

		PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferencesScreen");
		final PreferenceCategory switchToProCategory = (PreferenceCategory) findPreference("switchToProCategory");
		Preference switchToPro = (Preference) findPreference("switchToPro");
		// The Pro build drops the whole switch-to-Pro category. Otherwise, tapping the entry opens
		// the switch-to-Pro prompt.
		if (app.isProVersion()) {
			// Remove category if we are in Pro version
			preferenceScreen.removePreference(switchToProCategory);
		} else {
			switchToPro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					ProUtil.showSwitchToPro((Activity) SettingsActivity.this);

					return true;
				}
			});
		}

		Preference manageAquariums = findPreference("manageAquariums");
		manageAquariums.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent myIntent = new Intent(getApplicationContext(), AquariumsManagementActivity.class);
				SettingsActivity.this.startActivityForResult(myIntent, 0);

				return true;
			}

		});

		Preference manageActions = findPreference("manageActions");
		manageActions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent myIntent = new Intent(getApplicationContext(), ActionsManagementActivity.class);
				SettingsActivity.this.startActivityForResult(myIntent, 0);

				return true;
			}
		});

		Preference backupFolder = findPreference("backupFolder");
		// The backup_folder string is a format pattern filled with the database folder path.
		backupFolder.setSummary(String.format(getString(R.string.backup_folder), DatabaseUtil.getDatabaseFolder()));

		Preference backupPref = findPreference("backupDatabase");
		backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				startDatabaseAsyncTask(DatabaseAsyncTask.Type.BACKUP);
				return true;
			}
		});

		Preference restorePref = findPreference("restoreDatabase");
		restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Restore asks for confirmation first, while backup and export start their task
				// straight away.
				AlertDialog confirmationDialog = getRestoreDatabaseDialogBuilder().create();
				confirmationDialog.show();
				return true;
			}
		});

		Preference exportDatabaseToXlsPref = findPreference("exportDatabaseToXls");
		exportDatabaseToXlsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				startDatabaseAsyncTask(DatabaseAsyncTask.Type.EXPORT_TO_XLS);
				return true;
			}
		});

		Preference sendFeedback = findPreference("sendFeedback");
		sendFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				composeAndOpenEmail(preference.getContext());

				return true;
			}
		});

		Preference about = findPreference("about");
		about.setSummary(retrieveApplicationVersion());

		final CheckBoxPreference showWeekendColour = (CheckBoxPreference) findPreference("show_weekend_color");
		// A never-stored value reads as true, so the weekend colour is on by default.
		boolean showWeekendColourValue = optionDAO.getAsBoolean(OptionDAO.SHOW_WEEKEND_COLOR, true);
		showWeekendColour.setChecked(showWeekendColourValue);
		showWeekendColour.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A CheckBoxPreference delivers a Boolean. Returning true lets the checkbox take
				// the new state after it is saved.
				optionDAO.setAsBoolean(OptionDAO.SHOW_WEEKEND_COLOR, (Boolean) newValue);
				return true;
			}
		});
		
		
		final CheckBoxPreference showSortedAction = (CheckBoxPreference) findPreference("show_sorted_actions");
		// A never-stored value reads as false, as in the screens that sort the actions.
		boolean showSortedActionValue = optionDAO.getAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, false);
		showSortedAction.setChecked(showSortedActionValue);
		showSortedAction.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				optionDAO.setAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, (Boolean) newValue);
				return true;
			}
		});

		Preference changelogPref = findPreference("changelog");
		// Captured because inside the listener, `this` is the listener rather than the activity,
		// and ChangeLog needs the activity context to build its dialog.
		final Context settingsActivity = this;
		changelogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				final ChangeLog cl = new ChangeLog(settingsActivity);
				cl.getFullLogDialog().show();
				return true;
			}
		});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		if (asyncTask != null) {
			// Detaching stops the task from calling back into this instance, which is about to be
			// destroyed.
			asyncTask.detach(this);
		}
		// The recreated screen shows its own progress dialog while the task runs.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Whatever is returned here is what getLastNonConfigurationInstance yields in the next
		// onCreate.
		return (asyncTask);
	}

	/**
	 * Opens a finished output file in an external viewer. The MIME type is looked up from the file
	 * extension, for example "xls" for a file ending in ".xls", and stays null when the extension
	 * is unknown.
	 */
	private void startOpenFileActivity(File outputFile) {

		Intent newIntent = new Intent(Intent.ACTION_VIEW);
		String mimeType = null;

		String extension = MimeTypeMap.getFileExtensionFromUrl(outputFile.getAbsolutePath());
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			mimeType = mime.getMimeTypeFromExtension(extension);
		}

		newIntent.setDataAndType(Uri.fromFile(outputFile), mimeType);
		// Required because the intent may be started without an activity task of its own to join.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(newIntent);
		} catch (ActivityNotFoundException e) {
			// When no installed app handles the file, the toast names the extension, e.g.
			// "(.xls)".
			Toast.makeText(this, getString(R.string.no_app_found) + " (." + extension + ")", Toast.LENGTH_LONG).show();
		}
	}

	private void startDatabaseAsyncTask(DatabaseAsyncTask.Type operation) {
		// Each call replaces the field with a fresh task, which is what
		// onRetainNonConfigurationInstance later hands over.
		asyncTask = new DatabaseAsyncTask(getApplicationContext(), this, operation);
		asyncTask.execute();
	}

	/**
	 * Returns "<pro or lite label>, <versionName> <build_id label> <versionCode>". If the package
	 * lookup fails, the version part is empty and the code is -1.
	 */
	private CharSequence retrieveApplicationVersion() {

		String version = "";
		int code = -1;
		String type;
		if (app.isProVersion()) {
			type = getResources().getString(R.string.pro);
		} else {
			type = getResources().getString(R.string.lite);
		}

		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return type + ", " + version + " " + getString(R.string.build_id) + " " + code;
	}

	private void composeAndOpenEmail(Context activityContext) {

		String version = "";
		int code = -1;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		// The subject embeds the same version text shown in the About entry.
		String mailSubject = getResources().getString(R.string.app_name) + " (" + retrieveApplicationVersion() + ") "
				+ getResources().getString(R.string.feedback);

		// The body template is read byte by byte from a raw resource, decoded as UTF-8, then used
		// as a format pattern for the text from EmailUtils. If reading fails, the body stays
		// empty; if only formatting fails, the unformatted template is kept.
		final InputStream contentStream = getResources().openRawResource(R.raw.send_feedback);
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String content = "";
		try {
			int val;
			while ((val = contentStream.read()) != -1) {
				baos.write(val);
			}
			content = new String(baos.toByteArray(), "utf-8");
			contentStream.close();
			baos.close();

			content = String.format(content, EmailUtils.getEmailText(getApplicationContext()));

		} catch (final Throwable e) {
			Log.e(TAG, "Unable to load send_feedback.txt file.", e);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		// Sends to a single fixed recipient address.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@feedback-mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		// Opens the chooser only when some app can handle a message/rfc822 send; otherwise a toast
		// explains that no email client was found.
		if (getApplicationContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			activityContext.startActivity(Intent.createChooser(intent,
					getResources().getString(R.string.email_send_complete_action_with)));
		} else {
			Toast.makeText(activityContext, getResources().getString(R.string.email_send_no_email_client),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void asyncStarting() {
		// Called by the task when an operation starts.
		manageProgressDialog(this, true);
	}

	@Override
	public void asyncComplete(final DatabaseResult result) {
		// Closes the progress dialog before showing the outcome.
		manageProgressDialog(this, false);
		showResultsDialog(result);
	}

	/**
	 * The OK button only closes the dialog. An extra "open file" button appears only on success,
	 * and only when the task produced an output file.
	 */
	private void showResultsDialog(final DatabaseResult result) {

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		if (result.isSuccess()) {
			alertDialog.setTitle(getString(R.string.success));
			alertDialog.setMessage(getString(R.string.operation_completed_successfully));

		} else {
			alertDialog.setTitle(getString(R.string.error));
			// On failure, the task's error code is inserted into the error message pattern.
			alertDialog.setMessage(String.format(getString(R.string.operation_failed_please_check_logs),
					result.getErrorCode()));
		}

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
					}
				});

		if (result.isSuccess() && (result.getOutputFile() != null)) {
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.open_file),
					new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int which) {
							startOpenFileActivity(result.getOutputFile());
						}
					});
		}

		alertDialog.show();
	}

	/**
	 * Showing always builds a new non-cancelable, indeterminate dialog stored in the field. Hiding
	 * cancels whichever dialog the field currently holds.
	 */
	private void manageProgressDialog(Context context, boolean show) {

		if (show) {
			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.setTitle(context.getString(R.string.processing));
			this.progressDialog.setMessage(context.getString(R.string.please_wait));
			this.progressDialog.setCancelable(false);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.show();

		} else {
			this.progressDialog.cancel();
		}
	}

	private AlertDialog.Builder getRestoreDatabaseDialogBuilder() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirmation));
		builder.setMessage(getString(R.string.import_warning));

		// Choosing yes starts the restore task and then closes the confirmation; choosing no only
		// closes it.
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDatabaseAsyncTask(DatabaseAsyncTask.Type.RESTORE);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return builder;
	}

}
