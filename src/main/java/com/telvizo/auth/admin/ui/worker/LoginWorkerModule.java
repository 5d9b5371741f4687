/*
 * A JAAS LoginModule that keeps prompting for credentials until a user is both authenticated and
 * accepted by the application database. Each pass hands a fresh domain/user/password callback
 * array to the handler and checks the credentials, a step skipped in bypass mode. It then looks
 * the user up to reject unknown, disabled or role-less accounts and collects role names. Once a
 * user is accepted, it publishes the roles, a Technician-only flag and a new user profile through
 * the workspace and the Spring context, runs the license check and records the login.
 */
package com.telvizo.auth.admin.ui.worker;

import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.auth.util.AuthenticationUtil;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.DatabaseQueryReader;
import com.telvizo.cgh.util.Util;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.earray.common.beans.UserProfileBean;
import com.telvizo.earray.common.util.CommonConstants;
import com.telvizo.earray.platform.dao.ConnectionManager;
import com.telvizo.earray.platform.util.SpringFramework;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;

public class LoginWorkerModule implements LoginModule {

	private static Logger objLogger = Logger.getLogger(LoginWorkerModule.class.getName());
	private CallbackHandler callbackHandler;
	private Callback[] callbacks;
	/**
	 * SecureRandom source for the profile's unique session key.
	 */
	private Random sessionKeyGenerator = new SecureRandom();

	/**
	 * Builds a profile in which userId fills the user id, the person id and every name field, the
	 * domain id and name are empty, and the tab is HOME. login then overwrites the
	 * account-specific fields. The logged time covers only this method.
	 */
	public AuthUserProfileBean createUserProfile(String userId) {

		long startTime = System.currentTimeMillis();

		AuthUserProfileBean userProfile = new AuthUserProfileBean();
		userProfile.setLicenseAccepted(true);
		userProfile.setApplicationType(CommonConstants.APPLICATIONTYPEENUM.CGH.name());
		userProfile.setCurrentDomainId("");
		userProfile.setCurrentDomainName("");
		userProfile.setCurrentTab("HOME");
		userProfile.setUserId(userId);
		userProfile.setPersonId(userId);
		userProfile.setInCollaboration(false);
		userProfile.setUserFirstName(userId);
		userProfile.setUserLastName(userId);
		userProfile.setUserFullName(userId);
		userProfile.setUniqueId(generateUniqueKey());

		objLogger.info("Login: retrieved user profile in " + (System.currentTimeMillis() - startTime) + " ms");
		objLogger.info("Login: " + userProfile.getUserFullName() + " logged in successfully");

		return userProfile;
	}

	/**
	 * Appends a random 64-bit value, which may be negative, e.g. "eArray$-8123".
	 */
	private String generateUniqueKey() {
		return "eArray$" + sessionKeyGenerator.nextLong();
	}

	/**
	 * abort does nothing and returns false.
	 */
	@Override
	public boolean abort() throws LoginException {
		return false;
	}

	/**
	 * Returns true without adding principals or credentials to any Subject; initialize keeps no
	 * Subject.
	 */
	@Override
	public boolean commit() throws LoginException {
		return true;
	}

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Loops until a single pass is accepted. Each rejection shows a message and continues to a new
	 * prompt, and the loop ends only once promptForLogin is false.
	 */
	@Override
	public boolean login() throws LoginException {
		WorkSpace workSpace = WorkSpace.getInstance();
		String userIDFromDatabase = null;
		String userName = null;
		String pwd = null;
		String domainName = null;
		ArrayList<String> lstUserRole = new ArrayList<String>();
		int FlagIsTechnician = 0;
		try {
			boolean promptForLogin = true;
			int FlagIsOnlyTechnician = 0;
			// true keeps prompting for login; false once the user has been authenticated
			// and accepted
			while (promptForLogin) {
				// Fresh callbacks are built on each pass, in the order the handler indexes them:
				// domain, user, password.
				callbacks = new Callback[3];
				callbacks[0] = new NameCallback("Domain Name: ");
				callbacks[1] = new NameCallback("User Name");
				callbacks[2] = new PasswordCallback("Password: ", false);
				// Returns when the handler finishes; with the dialog handler that is after the
				// user presses Ok.
				callbackHandler.handle(callbacks);

				char[] password = ((PasswordCallback) callbacks[2]).getPassword();

				// A handler that never set a password leaves null; treating it as empty sends it
				// to the blank check below.
				if (password == null)
					password = new char[0];

				// The copy keeps the password usable after clearPassword clears the callback's
				// stored value.
				char[] pTempStorage = new char[password.length];
				System.arraycopy(password, 0, pTempStorage, 0, password.length);
				((PasswordCallback) callbacks[2]).clearPassword();
				userName = ((NameCallback) callbacks[1]).getName();
				pwd = new String(pTempStorage);
				if (pwd.isEmpty() || userName.isEmpty()) {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							"User name or password cannot be blank !", "Error", CGHJOptionPane.ERROR_MESSAGE);
					promptForLogin = true;
					continue;
				}
				// The domain is taken from the workspace entry the handler sets, not from callback
				// 0; with LoginCallBack the two hold the same value.
				domainName = (String) workSpace.get(CytoWorkspaceKeys.AUTH_DOMAIN_NAME);
				Boolean flag = null;
				// Check in bypass mode
				if (AbstractPersistenceType.getInstance().byPass_Authentication()) {
					flag = true;
				}
				// Authentication to check login
				else {
					AuthenticationUtil authenticationUtil = new AuthenticationUtil(
							((NameCallback) callbacks[0]).getName(), ((NameCallback) callbacks[1]).getName(),
							new String(pTempStorage));
					Object returnObj = authenticationUtil.authenticate();
					// A null or non-Boolean result leaves flag null, which shows an error and
					// re-prompts without writing to the users log. A false result is a rejected
					// password, handled in the final branch.
					if (returnObj != null && returnObj instanceof Boolean) {
						flag = (Boolean) returnObj;
					}
				}
				if (flag == null) {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(80662), CGHMessages.getMessage(80226),
							CGHJOptionPane.ERROR_MESSAGE);
					continue;
				} else if (flag) {
					// Cleared first so that an accepted user leaves the loop; each database
					// rejection below sets it back before continuing.
					promptForLogin = false;
					// Check If the user is presents in User Table
					try {
						@SuppressWarnings("unchecked")
						List<String> lstUserDetails = (List<String>) PersistenceManager.getReference()
								.getValue("Users", userName.toLowerCase(), "GET_USERID_DISABLE_ROLEID",
										domainName.toUpperCase());
						if (lstUserDetails == null || lstUserDetails.isEmpty()) {
							objLogger.error("User not present in database");
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
									CGHMessages.getMessage(80157),
									CGHMessages.getMessage(80213), CGHJOptionPane.ERROR_MESSAGE);
							promptForLogin = true;
							continue;
						}
						userIDFromDatabase = lstUserDetails.get(0);
						int disableFlag = 0;
						// "t" or "true" in any case marks the account disabled; any other value
						// counts as enabled.
						if (lstUserDetails.get(1).equalsIgnoreCase("t")
								|| lstUserDetails.get(1).equalsIgnoreCase("TRUE")) {
							disableFlag = 1;
						}
						if (disableFlag == 1) {
							objLogger.error("User disabled in database");
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
									CGHMessages.getMessage(80211),
									CGHMessages.getMessage(80213), CGHJOptionPane.ERROR_MESSAGE);
							promptForLogin = true;
							continue;
						}
						String roleIds = "";
						// Elements from index 2 are joined with no separator and then split on
						// commas. For example, ["u7", "f", "3,5"] gives "3,5" and role ids 3 and
						// 5.
						for (int i = 2; i < lstUserDetails.size(); i++) {
							roleIds = roleIds.concat(lstUserDetails.get(i));
						}
						if (roleIds == null || roleIds.isEmpty()) {
							objLogger.error("User has no roles assigned");
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
									CGHMessages.getMessage(80158),
									CGHMessages.getMessage(80212), CGHJOptionPane.ERROR_MESSAGE);
							promptForLogin = true;
							continue;
						}
						String linkedRoles[] = roleIds.split(",");
						for (String linkedID : linkedRoles) {
							String rolename = (String) PersistenceManager.getReference().getValue("Users",
									linkedID.trim(), "GET_ROLENAME_FROM_ROLEID", null);
							lstUserRole.add(rolename);
							if (rolename.equalsIgnoreCase("Technician")) {
								FlagIsTechnician = 1;
							}
						}
						// Only-Technician needs Technician to be found as the single collected
						// role: [Technician] gives 1, while [Technician, Admin] gives 0.
						if (FlagIsTechnician == 1 && lstUserRole.size() == 1) {
							FlagIsOnlyTechnician = 1;
						}
					} catch (CGHException | IncompleteImportException cgeimpErr) {
						objLogger.error(cgeimpErr.getMessage());
						// Roles found before the failure do not carry over to the next prompt.
						lstUserRole.clear();
						FlagIsTechnician = 0;
						promptForLogin = true;
						continue;
					}
				} else {
					// Wrong credentials show a message and then try to write an "Authentication
					// Failed" row to the users log. A failure there is only logged, so the prompt
					// still repeats.
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(80156),
							CGHMessages.getMessage(80213), CGHJOptionPane.ERROR_MESSAGE);
					objLogger.error(CGHMessages.getMessage(80156));
					promptForLogin = true;
					// code for login error insert inside users logs table
					try {
						// Log the Errors in Database
						Timestamp startTime = new Timestamp(new Date().getTime());
						UserProfileBean userProfile = new UserProfileBean();
						String personID = (String) PersistenceManager.getReference().getValue("Users",
								userName.toLowerCase(), "GET_USERID_FROM_USERNAME", null);
						Object[] batchArgs = new Object[] { startTime, CGHUtil.getUniqueId(userProfile), personID,
								"Authentication Failed", userName };
						NewDatabaseConnectionManager.getJDBCTemplate()
								.update(DatabaseQueryReader.getQueryForKey("dna.insert.users.logs"), batchArgs);

					} catch (Exception cghe) {
						objLogger.error(new CGHException(cghe));
					}
					// Authentication failed
					continue;

				}
			}
			// marks whether the logged in user has only the Technician role
			if (FlagIsTechnician == 0 || FlagIsOnlyTechnician != 1) {
				workSpace.set(CytoWorkspaceKeys.AUTH_IS_ONLY_TECHNICIAN, false);
			} else {
				workSpace.set(CytoWorkspaceKeys.AUTH_IS_ONLY_TECHNICIAN, true);
			}
			workSpace.set(CytoWorkspaceKeys.CURRENT_USERS_ROLES_LIST, lstUserRole);
			// The profile, completed with the database user id, domain, name and password, becomes
			// the "earrayUserProfile" bean in the Spring context.
			AuthUserProfileBean userProfile = createUserProfile(userName);

			userProfile.setApplicationUsrId(userIDFromDatabase);
			userProfile.setUserDomain(domainName);
			userProfile.setUserName(userName);
			userProfile.setUserPassword(pwd);

			objLogger.debug("Person loaded:" + userProfile.toString());
			SpringFramework.getInstance().addToApplicationContext("earrayUserProfile", userProfile);
			if (Util.isMacOS) {
				ConnectionManager.checkCommonStorage();
			}
			CGHUtil.handleLicenseCheck();
			// The users-log entry is keyed by the name found for the current user's person id.
			String userNameForPersonId = AbstractPersistenceType.getInstance()
					.getUserNameForPersonId(CGHUtil.getCurrentUser());
			// Record the login in the users log
			PersistenceManager.getReference().setValue("Users", userNameForPersonId, "UPDATE_USERS_LOGS", "User log in",
					null);

		} catch (Exception e) {
			e.printStackTrace();
			LoginException loginException = new LoginException(e.getMessage());
			loginException.initCause(e);
			throw loginException;
		} catch (UnsatisfiedLinkError ulle) {
			String errorMsgValue = CGHMessages.getMessage(80283);
			if (Util.isMacOS) {
				errorMsgValue = errorMsgValue.replace("Shaj", "JPam") + "\n\n " + ulle.getMessage();
			}
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), errorMsgValue,
					CGHMessages.getMessage(80226), CGHJOptionPane.ERROR_MESSAGE);
			objLogger.error("Unsatified Linker Error in Authentication Modules : " + ulle.getMessage());
			Runtime.getRuntime().exit(-1);
		} catch (Throwable e) {
			objLogger.debug(new CGHException(1000, e));
			LoginException loginException = new LoginException(e.getMessage());
			loginException.initCause(e);
			throw loginException;
		}
		return true;
	}

	/**
	 * logout does nothing and returns false.
	 */
	@Override
	public boolean logout() throws LoginException {
		return false;
	}

}
