package com.telvizo.cgh.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import com.telvizo.auth.util.ElectronicSignature;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.earray.common.beans.UserProfileBean;
import com.telvizo.earray.platform.util.SpringFramework;

import org.apache.log4j.Logger;

import standin.LicenseServer;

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

	/** Whether the user signed the action with a valid electronic signature. */
	public static boolean isValidElectronicSignature(String action) {
		return Integer.valueOf(1).equals(ElectronicSignature.authenticate(action));
	}

	/** Whether the triage view is open; it never is in this program. */
	public static boolean isStackedViewOpen() {
		return false;
	}

	/**
	 * Grants the user (DOMAIN\login) access to the folder, or takes it back, where the folder's
	 * file system keeps access control lists; recursive makes the entry pass on to what the
	 * folder holds. Elsewhere, and on a failure, it only logs.
	 */
	public static void grantPermissionToAccessCommonStorage(String userName, String path, boolean grant,
			boolean recursive) {
		if (path == null || userName == null) {
			return;
		}
		Path folder = Paths.get(path);
		AclFileAttributeView view = Files.getFileAttributeView(folder, AclFileAttributeView.class);
		if (view == null) {
			objLogger.info("No access control lists on " + path + ": access of " + userName + " left as it is.");
			return;
		}
		try {
			UserPrincipal user = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(userName);
			List<AclEntry> acl = view.getAcl();
			acl.removeIf(entry -> entry.principal().equals(user) && entry.type() == AclEntryType.ALLOW);
			if (grant) {
				AclEntry.Builder entry = AclEntry.newBuilder().setType(AclEntryType.ALLOW).setPrincipal(user)
						.setPermissions(EnumSet.complementOf(EnumSet.of(AclEntryPermission.WRITE_ACL,
								AclEntryPermission.WRITE_OWNER)));
				if (recursive) {
					entry.setFlags(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT);
				}
				acl.add(0, entry.build());
			}
			view.setAcl(acl);
		} catch (IOException e) {
			objLogger.error("Could not change the access of " + userName + " to " + path + ": " + e.getMessage());
		}
	}

	/**
	 * Asks the licence server for a licence for the logged-in user on this machine. A refusal is
	 * shown and thrown, so that the login fails.
	 */
	public static void handleLicenseCheck() throws CGHException {
		String refusal = LicenseServer.request("CytoDx", CytoUtil.getUserNameForCurrentUser(), getLocalHostName());
		if (refusal != null) {
			objLogger.error(refusal);
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), refusal, "Licence",
					CGHJOptionPane.ERROR_MESSAGE);
			throw new CGHException(new IllegalStateException(refusal));
		}
	}
}
