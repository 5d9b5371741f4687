package com.telvizo.cgh.util;

import com.sun.security.auth.module.UnixSystem;

import org.apache.log4j.Logger;

/**
 * Whether the program runs with the rights of an administrator.
 */
public class AdminMode {

	private static Logger objLogger = Logger.getLogger(AdminMode.class.getName());

	/** On Windows when "net session" (an administrator's command) succeeds; elsewhere as root. */
	public boolean isRunningAsAdmin() {
		if (!Util.isWin32) {
			return new UnixSystem().getUid() == 0;
		}
		try {
			Process process = new ProcessBuilder("net", "session").redirectErrorStream(true).start();
			process.getInputStream().readAllBytes();
			return process.waitFor() == 0;
		} catch (Exception e) {
			objLogger.error(e.getMessage());
			return false;
		}
	}
}
