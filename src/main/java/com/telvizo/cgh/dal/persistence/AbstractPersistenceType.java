package com.telvizo.cgh.dal.persistence;

import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.earray.platform.util.SpringFramework;

import org.apache.log4j.Logger;

/**
 * A kind of database the program keeps its data in. The program uses PostgreSQL.
 */
public abstract class AbstractPersistenceType {

	private static Logger objLogger = Logger.getLogger(AbstractPersistenceType.class.getName());

	private static final AbstractPersistenceType INSTANCE = new PostgreSQLPersistenceType();

	public static AbstractPersistenceType getInstance() {
		return INSTANCE;
	}

	public abstract Object getValue(String entity, Object key, String operation, Object argument)
			throws CGHException, IncompleteImportException;

	public abstract void setValue(String entity, Object key, String operation, Object value, Object value2)
			throws CGHException;

	/** Whether logins and electronic signatures pass without authentication (DBConfig.properties). */
	public boolean byPass_Authentication() {
		return Boolean.parseBoolean(NewDatabaseConnectionManager.getSetting("authentication.bypass"));
	}

	/** DOMAIN\login of the user with that id, or null. */
	public String getUserNameForPersonId(String personId) {
		try {
			return (String) getValue("Users", personId, "GET_DOMAIN_USERNAME_FROM_UID", null);
		} catch (CGHException | IncompleteImportException e) {
			objLogger.error(e.getMessage());
			return null;
		}
	}

	/** DOMAIN\login of the logged-in user. */
	public String getCurrentLoggedInUserName() {
		AuthUserProfileBean profile = (AuthUserProfileBean) SpringFramework.getInstance().getAttribute("earrayUserProfile");
		return profile.getUserDomain() + "\\" + profile.getUserName();
	}
}
