package com.telvizo.auth.util;

import com.telvizo.auth.ldap.LdapUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.Util;
import com.cenqua.shaj.Shaj;

import net.sf.jpam.Pam;

import org.apache.log4j.Logger;

/**
 * Responsible for providing Authentication for both Unix(MAC) and
 * Windows(WINDOWS) Platform.
 * 
 */
public class AuthenticationUtil {
	/** Holds the Domain name for respective user. */
	private String userDomain = null;

	/** Holds Username that needs to be authenticated. */
	private String userName = null;

	/** Holds password of the user. */
	private String userPassword = null;

	/** {@link Logger} instance. */
	private static Logger objLogger = Logger
			.getLogger(AuthenticationUtil.class.getName());
	
	/**
	 * Initializes internal variable to {@code null}.
	 */
	public AuthenticationUtil() {
		// None
	}

	/**
	 * Initialises Authentication variables.
	 * 
	 * @param username
	 *            user name.
	 * @param password
	 *            password.
	 */
	public AuthenticationUtil(String username, String password) {
		userDomain = "";
		userName = username;
		userPassword = password;
	}

	/**
	 * Initialises Authentication variables.
	 * 
	 * @param userdomain
	 *            user domain.
	 * @param username
	 *            user name.
	 * @param password
	 *            password.
	 */
	public AuthenticationUtil(String userdomain, String username,
			String password) {
		userDomain = userdomain;
		userName = username;
		userPassword = password;
	}

	/**
	 * It checks the authentication.
	 * 
	 * @return {@link Boolean} flag indicating whether authenticated user true/false,
	 *         or {@code null} on other platforms.
	 */
	public Object authenticate() {
		if (Util.isWin32) {
			final String userDNSDomain = CGHUtil.getUserDNSDomain();
			if (userDNSDomain != null && !userDNSDomain.trim().isEmpty()) {
				if (LdapUtil.authenticate(userDomain, userName, userPassword)) {
					return true;
				}
			}
			
			return ShajAuthentication();
		} else if (Util.isMacOS) {
			boolean result = false;
			if (userDomain != null && !userDomain.trim().isEmpty()) {
				result = LdapUtil.authenticate(userDomain, userName, userPassword);
				if (result) {
					return result;
				}
			}
				
			try {
				result = JPamAuthentication();
			} catch (Exception e) {
				result = false;
			}

			return result;
		}
		return null;
	}

	/**
	 * Uses JPam Library to authenticate user with the password.
	 * 
	 * @return true if Credentials are valid, else returns false.
	 */
	private boolean JPamAuthentication() {
		objLogger.debug("Validating credentials using JPam Authentication.");
		
		final Pam pam = new Pam();
		boolean result = false;
		if (userDomain != null) {
			// The plain user name is tried once, first or last.
			boolean plainNameFirst = userDomain.equals("") || userDomain.equals(userName);
			if (plainNameFirst) {
				result = pam.authenticateSuccessful(userName, userPassword);
			}
			if (!result) {
				result = pam.authenticateSuccessful(userDomain + "\\" + userName, userPassword);
				if (!result && !plainNameFirst) {
					result = pam.authenticateSuccessful(userName, userPassword);
				}
			}
		}
		return result;
	}

	/**
	 * Uses Shaj API for validating credentials.
	 * 
	 * @return true if Credentials are valid, else returns false.
	 */
	private boolean ShajAuthentication() {
		objLogger.debug("Validating credentials using Shaj Authentication.");
		
		boolean result = false;
		try {
			result = Shaj.checkPassword(userDomain, userName, userPassword);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return result;
	}
}
