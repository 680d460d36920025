package com.velsania.aqlog.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.domain.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a photo's thumbnail. The thumbnail is kept under the same local name in the thumbs folder
 * and made from the media file the first time it is needed.
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getName();

	private static final int THUMB_SIZE = 128;

	public void load(Photo photo, ImageView imageView) {
		File thumb = new File(AquariumLoggerApp.getThumbsFolder(), photo.getLocalName());
		if (!thumb.exists()) {
			createThumb(new File(AquariumLoggerApp.getMediaFolder(), photo.getLocalName()), thumb);
		}
		imageView.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
	}

	private void createThumb(File media, File thumb) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(media.getAbsolutePath(), options);
		int longestSide = Math.max(options.outWidth, options.outHeight);
		if (longestSide <= 0) {
			Log.e(TAG, "Unable to read image " + media.getAbsolutePath());
			return;
		}
		// Decode at the smallest power of two that still covers the thumbnail, then scale exactly.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (longestSide / (options.inSampleSize * 2) >= THUMB_SIZE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(media.getAbsolutePath(), options);
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		try {
			thumb.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(thumb);
			scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Unable to write thumbnail " + thumb.getAbsolutePath(), e);
		}
	}
}
