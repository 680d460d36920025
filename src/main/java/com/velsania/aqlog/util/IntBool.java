package com.velsania.aqlog.util;

/**
 * The int form of a boolean column: 0 is false, anything else is true.
 */
public class IntBool {

	public static boolean isTrue(int value) {
		return value != 0;
	}

	public static int toInt(boolean value) {
		return value ? 1 : 0;
	}
}
