/*
 * Opens a URL in the desktop's browser, turning both a desktop that cannot browse and a malformed
 * URI into an IOException, so callers handle a single exception type.
 */
package com.telvizo.labs.lsibeans;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens web pages in the desktop's browser.
 */
public class BrowserLauncher {

	private BrowserLauncher() {
	}

	public static void openURL(String url) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("No browser to open " + url);
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
