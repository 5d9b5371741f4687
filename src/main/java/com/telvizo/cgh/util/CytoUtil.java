package com.telvizo.cgh.util;

import java.awt.FlowLayout;
import java.awt.Font;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;

import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.labs.lsibeans.BrowserLauncher;

import org.apache.log4j.Logger;

/**
 * Helpers shared by the CGH screens.
 */
public class CytoUtil {

	private static Logger objLogger = Logger.getLogger(CytoUtil.class.getName());

	private static final byte[] PASS_KEY = "Cyto#Pass#Key#16".getBytes(StandardCharsets.UTF_8);
	private static final String PASS_CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	private CytoUtil() {
	}

	/** Logs the milliseconds passed since startTime. */
	public static void addLoggerForPerformanceMeasures(long startTime, String label) {
		objLogger.info(label + " took " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/** Encrypts a password for keeping in memory; decryptPass gives it back. */
	public static String encryptPass(String password) {
		if (password == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(PASS_CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decryptPass(String encryptedPassword) throws GeneralSecurityException {
		byte[] data = Base64.getDecoder().decode(encryptedPassword);
		Cipher cipher = Cipher.getInstance(PASS_CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"), new GCMParameterSpec(128, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	/** A box with a bold title, and the description beside it when there is one. */
	public static JComponent createDescriptionBoxes(String title, String description) {
		CGHPanel box = CGHPanel.createNewPanel();
		box.setLayout(new FlowLayout(FlowLayout.LEFT));
		box.setBizLafStyle(CGHPanel.DESCRIPTION_BOX);
		box.setBorder(MainMenuTabs.Panel_Rounded_Border);
		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		box.add(titleLabel);
		if (description != null) {
			box.add(new JLabel(description));
		}
		return box;
	}

	/** DOMAIN\login of the logged-in user. */
	public static String getUserNameForCurrentUser() {
		return AbstractPersistenceType.getInstance().getCurrentLoggedInUserName();
	}

	/** The users-table id of the logged-in user. */
	public static String getPersonIdForCurrentUser() {
		return CGHUtil.getCurrentUser();
	}

	/** Whether the database host is this machine. */
	public static boolean isClientServerOnSameMachine(String databaseHost) {
		if (databaseHost == null) {
			return false;
		}
		try {
			InetAddress address = InetAddress.getByName(databaseHost);
			return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (Exception e) {
			objLogger.error(e.getMessage());
			return false;
		}
	}

	/** Logs the workflows that run or wait; this program runs none. */
	public static void logRunningWaitingWorkflows() {
		objLogger.info("Running or waiting workflows: none");
	}

	/** The name of this machine. */
	public static String getLocalMachineName() {
		return CGHUtil.getLocalHostName();
	}

	/**
	 * A read-only pane showing the web page; with openLinks, a click on a link opens it in the
	 * browser.
	 */
	public static JEditorPane getPaneForWebPage(String url, boolean openLinks) {
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		try {
			pane.setPage(new URL(url));
		} catch (IOException e) {
			objLogger.error("Could not load " + url + ": " + e.getMessage());
			pane.setContentType("text/html");
			pane.setText("<html>The page " + url + " could not be loaded.</html>");
		}
		if (openLinks) {
			pane.addHyperlinkListener(e -> {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						BrowserLauncher.openURL(e.getURL().toString());
					} catch (IOException ex) {
						objLogger.error(ex.getMessage());
					}
				}
			});
		}
		return pane;
	}
}
