/*
 * Application object holding the database instance fetched in its constructor, plus constants for
 * paging and storage paths. isProVersion asks the PackageManager whether the lite and unlocker
 * packages are signed with the same certificate. getMediaFolder and getThumbsFolder resolve the
 * app folders beneath the external storage root.
 */
package com.velsania.aqlog;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.velsania.aqlog.db.AquariumLoggerDatabase;

import java.io.File;

public class AquariumLoggerApp extends Application {

	public static final int PAGE_SIZE = 50;
	
	public static final String APP_FOLDER = "/Android/data/com.velsania.aqlog";
	
	public static final String MEDIA_FOLDER = APP_FOLDER+"/media";
	public static final String THUMBS_FOLDER = APP_FOLDER+"/thumbs";
	
	public static final String LITE_PACKAGE = "com.velsania.aqlog";
	public static final String PRO_PACKAGE = "com.velsania.aqlog.unlocker";
	
	private AquariumLoggerDatabase db;

	public AquariumLoggerApp() {
		db = AquariumLoggerDatabase.getInstance(this);
	}
	
	public AquariumLoggerDatabase getDb() {
		return db;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();

	}
	
	public boolean isProVersion(){
		
		// Check if the other app is signed by same certificate
		int sigCheck = getPackageManager().checkSignatures(this.LITE_PACKAGE, 
				this.PRO_PACKAGE);
		
		// Any other result, including either package not being installed, counts as not pro.
		return sigCheck == PackageManager.SIGNATURE_MATCH;
	}
	
	public static File getMediaFolder(){
		// With a storage root of /sdcard this yields
		// /sdcard/Android/data/com.velsania.aqlog/media.
		return new File(Environment.getExternalStorageDirectory(), MEDIA_FOLDER);
	}
	
	public static File getThumbsFolder() {
		return new File(Environment.getExternalStorageDirectory(), THUMBS_FOLDER);		
	}
}
