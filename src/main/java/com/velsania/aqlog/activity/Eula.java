/*
 * Keeps acceptance as one boolean in a private preferences file. show returns true at once when
 * the flag is set; otherwise it builds a dialog whose text readEula loads from a raw resource, and
 * returns false while the answer is still pending, so false does not mean refusal. Only the accept
 * button sets the flag, which makes every later show call return true.
 */
package com.velsania.aqlog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsania.aqlog.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the end-user licence agreement until the user accepts it once. Refusing closes the
 * activity that asked.
 */
public class Eula {

	private static final String TAG = "com.velsania.aqlog.activity.Eula";
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/**
	 * True when the EULA was accepted earlier. Otherwise the dialog is shown and false returned.
	 */
	public static boolean show(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA,
				Activity.MODE_PRIVATE);
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return true;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		// Not cancelable, so back or a touch outside cannot dismiss it and the user has to pick
		// one of the two buttons.
		builder.setCancelable(false);
		builder.setMessage(readEula(activity));
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit stores the flag before returning, so a show call made straight after
				// already sees it.
				preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.create().show();
		return false;
	}

	private static CharSequence readEula(Activity activity) {
		InputStream in = activity.getResources().openRawResource(R.raw.eula);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoding once, after all chunks are joined, keeps a UTF-8 character that falls
			// across two 1024-byte reads intact.
			return new String(out.toByteArray(), "utf-8");
		} catch (IOException e) {
			Log.e(TAG, "Unable to read the EULA.", e);
			return "";
		}
	}
}
