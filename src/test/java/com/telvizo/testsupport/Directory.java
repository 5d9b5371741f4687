package com.telvizo.testsupport;

import standin.ActiveDirectoryStandIn;

/** Starts the Active Directory stand-in once for the whole test run. */
public final class Directory {

	private static boolean started;

	private Directory() {
	}

	public static synchronized void start() throws Exception {
		if (!started) {
			ActiveDirectoryStandIn.start();
			started = true;
		}
	}
}
