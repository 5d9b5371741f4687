package com.telvizo.dna.workflow.run;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

/**
 * Shows a message from the system tray. Where the desktop has no tray, display throws.
 */
public class SystemTrayIcon {

	public void display(String title, String message, boolean isError) throws AWTException {
		if (!SystemTray.isSupported()) {
			throw new UnsupportedOperationException("The system tray is not supported here.");
		}
		TrayIcon icon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), title);
		SystemTray.getSystemTray().add(icon);
		icon.displayMessage(title, message, isError ? TrayIcon.MessageType.ERROR : TrayIcon.MessageType.INFO);
	}
}
