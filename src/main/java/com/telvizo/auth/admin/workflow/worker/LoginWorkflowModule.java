/*
 * Acts as a JAAS login module: login asks the callback handler for a domain, user name and
 * password, turns them into a profile bean through createUserProfile, and publishes that bean in
 * the application context under "earrayUserProfile", the key that LdapUtil.getDomainUsers
 * requests. initialize must run before login, because it stores the handler that login uses.
 * createUserProfile fills fixed defaults, a random session key from generateUniqueKey and an
 * application user id that getUniqueId fetches from the persistence layer. commit reports true,
 * while abort and logout report false.
 */
package com.telvizo.auth.admin.workflow.worker;

import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.earray.common.util.CommonConstants;
import com.telvizo.earray.platform.dao.ConnectionManager;
import com.telvizo.earray.platform.util.SpringFramework;

import java.io.IOException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class LoginWorkflowModule implements LoginModule {
    /**
     * Set only in initialize; login calls handle on it, so calling login before initialize throws
     * NullPointerException.
     */
    private CallbackHandler callbackHandler;
    private static Logger objLogger = Logger.getLogger(LoginWorkflowModule.class.getName());
    /**
     * Replaced with a new three-element array on each login call, so values from an earlier
     * attempt are not read again.
     */
    private Callback[] callbacks;
    private Random sessionKeyGenerator = new SecureRandom();

    /**
     * Method to create the user profile.
     *
     * @param userName
     *            the user name.
     * @param domain
     *            the domain.
     * @param password
     *            the password.
     * @return the created user profile.
     */
    public AuthUserProfileBean createUserProfile(String userName,String domain, String password) {

        Date d1 = new Date();

        AuthUserProfileBean loggedOnUser = new AuthUserProfileBean();
        loggedOnUser.setLicenseAccepted(true);
        loggedOnUser.setApplicationType(CommonConstants.APPLICATIONTYPEENUM.CGH.name());
        loggedOnUser.setCurrentDomainId("");
        loggedOnUser.setCurrentDomainName("");
        loggedOnUser.setCurrentTab("HOME");


        loggedOnUser.setUserId(userName);
        loggedOnUser.setPersonId(userName);
        loggedOnUser.setInCollaboration(false);
        loggedOnUser.setUserFirstName(userName);
        loggedOnUser.setUserLastName("temp");
        loggedOnUser.setUserFullName("tempFull");
        // The session key is random on each call, whereas the application user id comes from a
        // database lookup and is null when no row matches.
        loggedOnUser.setUniqueId(generateUniqueKey());
        loggedOnUser.setApplicationUsrId(getUniqueId(userName, domain));
        loggedOnUser.setUserName(userName);
        loggedOnUser.setUserDomain(domain);
        loggedOnUser.setUserPassword(password);

        Date d2 = new Date();
        objLogger.info("Login: retrieved user profile in " + (d2.getTime() - d1.getTime()) + " ms" );

        objLogger.info("Login: " + loggedOnUser.getUserFullName() +" logged in successfully");
        return loggedOnUser;

    }


    /**
     * Method to generate the unique authorization key for authentication.
     *
     * @return value.
     */
    private String generateUniqueKey() {
        // Joins a fixed prefix with a signed 64-bit random value, so the suffix may be negative;
        // for example, nextLong returning -42 gives "eArray$-42".
        return "eArray$" + sessionKeyGenerator.nextLong();
    }


	@Override
	public boolean abort() throws LoginException {
		return false;
	}
	@Override
	public boolean commit() throws LoginException {
		return true;
	}
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.callbackHandler = callbackHandler;

	}

	@Override
	public boolean login() throws LoginException {

		String un = null;
		String pw = null;
		String domain = null;

		try {
			// Index order matters: slot 0 is read back as the domain, slot 1 as the user name and
			// slot 2 as the password.
			callbacks = new Callback[3];
			callbacks[0] = new NameCallback("Domain Name: ");
			callbacks[1] = new NameCallback("User Name");
			callbacks[2] = new PasswordCallback("Password: ", false);
			callbackHandler.handle(callbacks);
			domain = ((NameCallback) callbacks[0]).getName();
			un = ((NameCallback) callbacks[1]).getName();
			// getPassword returns a char array; if the handler left it unset, building the String
			// throws NullPointerException, which neither catch below handles.
			pw = new String(((PasswordCallback) callbacks[2]).getPassword());
		} catch (UnsupportedCallbackException ce) {
			objLogger.debug("Unsupported Callback Exception for Workflow");
		} catch (IOException e) {
			e.printStackTrace();
		}

		AuthUserProfileBean loggedOnUser = createUserProfile(un,domain, pw);

		if(loggedOnUser == null) {
			return false;
		}

		objLogger.debug("Person loaded:" + loggedOnUser.toString());

		//Add the loggedOnUser object to the application context.
		SpringFramework sf = SpringFramework.getInstance();
		sf.addToApplicationContext("earrayUserProfile", loggedOnUser);
		return true;
	}

	@Override
	public boolean logout() throws LoginException {
		return false;
	}

	public String getUniqueId(String userName,String domain) {
		Connection conn = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			// The query is keyed by the user name in lower case and the domain in upper case, so
			// "JSmith" in "corp" is looked up as "jsmith" and "CORP"; only the first list element
			// is used.
			List lstUser =  (List)PersistenceManager.getReference().getValue("Users", userName.toLowerCase(),"GET_USERID_DISABLE_ROLEID", domain.toUpperCase());
			if(lstUser!=null &&  !lstUser.isEmpty())
	            return (String)lstUser.get(0);
			return null;
	        }catch(Exception e) {
			e.printStackTrace();
			objLogger.error(e.getMessage());
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(80160), CGHMessages.getMessage(80213),JOptionPane.ERROR_MESSAGE);
			ConnectionManager.closeAll(conn, stmt, rs);
			System.exit(-1);
			return null;
		}finally {
			ConnectionManager.closeAll(conn, stmt, rs);
		}
	}

}
