package com.telvizo.cgh.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.UUID;

import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.earray.common.beans.UserProfileBean;
import com.telvizo.earray.platform.util.SpringFramework;

import org.apache.log4j.Logger;

/**
 * Settings of the program, read from config/CGHAnalytics.properties in the working directory, and
 * facts about the environment it runs in.
 */
public class CGHUtil {

	private static Logger objLogger = Logger.getLogger(CGHUtil.class.getName());

	private static final Properties properties = new Properties();
	static {
		try (FileInputStream in = new FileInputStream("config/CGHAnalytics.properties")) {
			properties.load(in);
		} catch (IOException e) {
			objLogger.error("Could not read config/CGHAnalytics.properties: " + e.getMessage());
		}
	}

	private CGHUtil() {
	}

	public static String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public static boolean getProperty(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * The LDAP server: LDAP_SERVER, else the LOGONSERVER variable without its leading "\\", in
	 * lower case; null when neither is set.
	 */
	public static String getLogonServer() {
		String server = properties.getProperty("LDAP_SERVER");
		if (server == null) {
			server = System.getenv("LOGONSERVER");
			if (server != null && server.startsWith("\\\\")) {
				server = server.substring(2);
			}
		}
		return server == null ? null : server.toLowerCase();
	}

	/** USER_DNS_DOMAIN, else the USERDNSDOMAIN variable, in lower case; null when neither is set. */
	public static String getUserDNSDomain() {
		String dnsDomain = properties.getProperty("USER_DNS_DOMAIN", System.getenv("USERDNSDOMAIN"));
		return dnsDomain == null ? null : dnsDomain.toLowerCase();
	}

	/** USER_DOMAIN, else the USERDOMAIN variable; null when neither is set. */
	public static String getUserDomain() {
		return properties.getProperty("USER_DOMAIN", System.getenv("USERDOMAIN"));
	}

	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			objLogger.error(e.getMessage());
			return null;
		}
	}

	/** Whether the CytoGenomics edition is enabled: the news pane and social links show then. */
	public static boolean isEnabled_CytoGenomics() {
		return getProperty("CYTOGENOMICS_ENABLED", true);
	}

	public static boolean isNotaReleasedVersion() {
		return getProperty("NOT_A_RELEASED_VERSION", false);
	}

	/** A new unique id for a row of the users log. */
	public static String getUniqueId(UserProfileBean userProfile) {
		return UUID.randomUUID().toString();
	}

	/** The users-table id of the logged-in user, such as U000001; null before a login. */
	public static String getCurrentUser() {
		UserProfileBean profile = (UserProfileBean) SpringFramework.getInstance().getAttribute("earrayUserProfile");
		return profile == null ? null : profile.getApplicationUsrId();
	}

	/** DOMAIN\login of the user with that id. */
	public static String getUserNameForPersonId(String personId) {
		return AbstractPersistenceType.getInstance().getUserNameForPersonId(personId);
	}

	/** The folder that the users of the program share (COMMON_STORAGE_PATH). */
	public static String getCommonStoragePathLocal() {
		return getProperty("COMMON_STORAGE_PATH", null);
	}
}
