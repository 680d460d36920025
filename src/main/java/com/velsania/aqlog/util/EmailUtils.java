/*
 * Builds a plain-text block describing the device: fields from android.os.Build, then free and
 * total space of the data directory and the maximum heap, each given in whole megabytes. Only
 * getEmailText is public; the other helpers feed it.
 */
package com.velsania.aqlog.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class EmailUtils {
	private EmailUtils() {
	}
	
	/**
	 * Divides by 1024 twice and truncates toward zero, so 1572864 bytes gives 1.5, which becomes
	 * 1.
	 */
	private static int bytesToMb(long i) {
		return (int)(i/1024.0/1024.0);
	}
	
	private static int getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		// Free space is the count of blocks open to apps times the block size.
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return bytesToMb(availableBlocks*blockSize);
	}

	public static String getEmailText(Context ctx) {
		StringBuilder sb = new StringBuilder();
		String phoneModel = android.os.Build.MODEL;
		String androidVersion = android.os.Build.VERSION.RELEASE;
		String sdkVersion = android.os.Build.VERSION.SDK;
		String device = android.os.Build.DEVICE;
		String display = android.os.Build.DISPLAY;
		String id = android.os.Build.ID;
		String brand = android.os.Build.BRAND+"/"+android.os.Build.MANUFACTURER;
		String product = android.os.Build.PRODUCT;
		sb.append("------------------\n");
		sb.append("Phone Model: ").append(phoneModel).append("\n");
		sb.append("Android Version: ").append(androidVersion).append("\n");
		sb.append("SDK Version: ").append(sdkVersion).append("\n");
		sb.append("Device: ").append(device).append("\n");
		sb.append("Product: ").append(product).append("\n");
		sb.append("Brand: ").append(brand).append("\n");
		sb.append("Disp: ").append(display).append("\n");
		sb.append("Id: ").append(id).append("\n");
		// Prints available, then total, for example "Available Internal memory: 812/4096 Mb".
		sb.append("Available Internal memory: ").append(getAvailableInternalMemorySize()).append("/").append(getTotalInternalMemorySize()).append(" Mb").append("\n");
		sb.append("Heap size: ").append(getHeapSizeMb()).append(" Mb").append("\n");
		return sb.toString();
	}

	/**
	 * maxMemory is the largest heap the VM will try to use, not what is in use now.
	 */
	private static int getHeapSizeMb() {
		return bytesToMb(Runtime.getRuntime().maxMemory());
	}

	private static int getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// The total block count covers the whole file system that holds the data directory.
		long totalBlocks = stat.getBlockCount();
		return bytesToMb(totalBlocks*blockSize);
	}

}
