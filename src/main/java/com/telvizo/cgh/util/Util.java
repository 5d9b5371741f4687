package com.telvizo.cgh.util;

/**
 * Facts about the platform the program runs on, taken from the os.name system property.
 */
public class Util {

	public static final boolean isWin32 = System.getProperty("os.name").toLowerCase().startsWith("windows");

	public static final boolean isMacOS = System.getProperty("os.name").toLowerCase().startsWith("mac");

	private Util() {
	}
}
