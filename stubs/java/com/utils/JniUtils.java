// Stand-in for the native key library (not available here): returns an empty key.
package com.utils;

public class JniUtils {

	public static String getkey() {
		return "";
	}
}
