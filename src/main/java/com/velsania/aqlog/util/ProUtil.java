/*
 * Opens the store details page of the AquariumLoggerApp.PRO_PACKAGE app through a market: link.
 */
package com.velsania.aqlog.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;

/**
 * Sends the user to the store page of the pro unlocker.
 */
public class ProUtil {

	public static void showSwitchToPro(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + AquariumLoggerApp.PRO_PACKAGE));
		try {
			// Throws when no installed app handles market: links; a toast then tells the user
			// instead.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_LONG).show();
		}
	}
}
