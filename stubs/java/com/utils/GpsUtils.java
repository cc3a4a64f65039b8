// Stand-in for the location SDK (needs a device): starts nothing.
package com.utils;

public class GpsUtils {

	public static void getLocation() {
	}
}
