package com.telvizo.cgh.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's message catalogue, read from CGHMessages.properties beside this class. A key
 * that is not in the catalogue is returned as it is.
 */
public class CGHMessages {

	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.telvizo.cgh.ui.CGHMessages");

	private CGHMessages() {
	}

	public static String getMessage(int id) {
		return getMessage(String.valueOf(id));
	}

	public static String getMessage(String key) {
		try {
			return MESSAGES.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getPattern(int id, Object[] arguments) {
		return MessageFormat.format(getMessage(id), arguments);
	}

	/** Labels of the help videos that the login screen lists. */
	public static String getCYTOMessage(String key) {
		return getMessage(key);
	}
}
