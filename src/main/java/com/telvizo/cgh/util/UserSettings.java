package com.telvizo.cgh.util;

import java.util.HashMap;

import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;

/**
 * The settings of the logged-in user, loaded from the database at their first use.
 */
public class UserSettings {

	private static HashMap<?, ?> settings;

	private UserSettings() {
	}

	/** Writes the current user's settings to the database. */
	public static synchronized void save() throws CGHException, IncompleteImportException {
		PersistenceManager pm = PersistenceManager.getReference();
		if (settings == null) {
			String userName = AbstractPersistenceType.getInstance().getCurrentLoggedInUserName();
			settings = (HashMap<?, ?>) pm.getValue("Users", userName.substring(userName.indexOf('\\') + 1),
					"GET_USER_SETTINGS_FOR_USERNAME", null);
		}
		pm.setValue("Users", CGHUtil.getCurrentUser(), "SAVE_USER_SETTINGS_TO_DB", settings, null);
	}
}
