// A small working stand-in for the change-log helper, written for this project (not the original library).
package sheetrock.panda.changelog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the app's change log, read from its raw resource "changelog": a line "$ version" starts a
 * version's section, newest first, and every other non-empty line is one change. The version whose
 * log was shown last is kept in the default shared preferences.
 */
public class ChangeLog {

	private static final String VERSION_KEY = "changelog.lastVersion";

	private final Context context;
	private final SharedPreferences preferences;
	private final String lastVersion;
	private final String thisVersion;

	public ChangeLog(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.lastVersion = preferences.getString(VERSION_KEY, "");
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// no version: every run counts as a first run
		}
		this.thisVersion = version;
	}

	/** True when this version's change log has not been shown yet. */
	public boolean firstRun() {
		return !lastVersion.equals(thisVersion);
	}

	/** The changes made since the version seen last; this version counts as seen afterwards. */
	public AlertDialog getLogDialog() {
		preferences.edit().putString(VERSION_KEY, thisVersion).commit();
		return createDialog(string("changelog_title"), readLog(false));
	}

	/** The whole change log. */
	public AlertDialog getFullLogDialog() {
		return createDialog(string("changelog_full_title"), readLog(true));
	}

	private AlertDialog createDialog(String title, String text) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setPositiveButton(string("changelog_ok"), null).create();
	}

	private String readLog(boolean full) {
		StringBuilder sb = new StringBuilder();
		int id = context.getResources().getIdentifier("changelog", "raw", context.getPackageName());
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(id), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("$")) {
					String version = line.substring(1).trim();
					if (!full && version.equals(lastVersion)) {
						break;
					}
					sb.append(sb.length() == 0 ? "" : "\n").append(version).append("\n");
				} else if (line.length() > 0) {
					sb.append(" \u2022 ").append(line).append("\n");
				}
			}
			reader.close();
		} catch (IOException e) {
			// an unreadable log shows an empty dialog
		}
		return sb.toString();
	}

	private String string(String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
