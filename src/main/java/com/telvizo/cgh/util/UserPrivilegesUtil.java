package com.telvizo.cgh.util;

import java.util.ArrayList;
import java.util.List;

import com.telvizo.cgh.dal.persistence.PersistenceManager;

import org.apache.log4j.Logger;

/**
 * The privileges of the logged-in user: the names of the privileges of all the user's roles.
 * They are loaded once, and again by refreshPrivilegeList or when the database flagged them for
 * loading (after a change of the user's roles or of a role's privileges).
 */
public class UserPrivilegesUtil {

	private static Logger objLogger = Logger.getLogger(UserPrivilegesUtil.class.getName());

	private static List<String> privileges;

	private UserPrivilegesUtil() {
	}

	public static synchronized boolean isCurrentUserHasPrvlg(String privilegeName) {
		try {
			if (privileges == null || (Boolean) PersistenceManager.getReference().getValue("Users",
					CGHUtil.getCurrentUser(), "GET_IS_LOAD_PRIVILEGES_FLAG", null)) {
				refreshPrivilegeList();
			}
		} catch (Exception e) {
			objLogger.error(e.getMessage());
		}
		return privileges != null && privileges.contains(privilegeName);
	}

	/** Loads the privileges again and clears the database's flag for loading them. */
	public static synchronized void refreshPrivilegeList() {
		PersistenceManager pm = PersistenceManager.getReference();
		String userId = CGHUtil.getCurrentUser();
		try {
			List<String> names = new ArrayList<String>();
			for (Object roleId : (List<?>) pm.getValue("Users", userId, "GET_ROLEID_FROM_USERID", null)) {
				for (Object privilegeId : (List<?>) pm.getValue("Users", roleId, "GET_PRIVILEGE_IDS_FOR_ROLE_IDS", null)) {
					names.add((String) pm.getValue("Users", privilegeId, "GET_PRIVILEGE_NAMES_FOR_PRIVILEGE_IDS", null));
				}
			}
			privileges = names;
			pm.setValue("Users", "false", "SET_IS_LOAD_PRIVILEGES_FLAG_FALSE", userId, null);
		} catch (Exception e) {
			objLogger.error(e.getMessage());
		}
	}
}
