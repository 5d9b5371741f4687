/*
 * Talks to an LDAP directory located from the logon server and DNS domain that CGHUtil reports,
 * through two static entry points. authenticate checks a user name and password by binding with
 * them, and getDomainUsers searches for users by name with the credentials of the profile stored
 * under "earrayUserProfile". Both open an InitialLdapContext without credentials, upgrade it with
 * StartTLS when LDAP_OVER_TLS is on, and then add simple-bind credentials in the form user@domain,
 * so the bind happens on the upgraded connection. Failures are logged and turned into a false
 * result or an empty DomainUserDetails rather than thrown.
 */
package com.telvizo.auth.ldap;

import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.auth.user.domain.DomainUserDetails;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.dna.workflow.run.SystemTrayIcon;
import com.telvizo.earray.platform.util.SpringFramework;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;

/**
 * LDAP utility class.
 */
public class LdapUtil {

	private static Logger objLogger = Logger.getLogger(LdapUtil.class.getName());
	/**
	 * Read once when the class loads, so a later change to LDAP_OVER_TLS has no effect on this
	 * class; it defaults to true.
	 */
	private static boolean verifyOverTLS = CGHUtil.getProperty("LDAP_OVER_TLS", true);
	private static Encoder encoder;
	static {
		// The property is set before ESAPI.encoder() is called, so it is already in place when
		// ESAPI is first used here.
		System.setProperty("org.owasp.esapi.logSpecial.discard",
	            "true");
		encoder = ESAPI.encoder();
	}
	// Private constructor so that the class cannot be instantiated.
	private LdapUtil() {

	}

	/**
	 * Check for Authentication of User.
	 *
	 * @param domain
	 *            Domain Name.
	 * @param userName
	 *            Name of the user.
	 * @param password
	 *            Password
	 * @return If authenticated returns true else false.
	 */
	public static boolean authenticate(final String domain, final String userName,
			final String password) {

		long lStartTime = System.currentTimeMillis();

		LdapContext ldapContext = null;
		boolean bAuthenticate = false;

		try {

			Hashtable env = new Hashtable();

			// check for null... An empty password would make the simple bind anonymous.
			if (domain == null || password == null || password.isEmpty()) {
				// bAuthenticate is still false, so this and every other early return reports
				// failure; userName is not checked, and a null one becomes "null@...".
				return bAuthenticate;
			}

			// Example: user "jsmith" in domain "CORP" gives the principal "jsmith@corp".
			String strUserName = userName + "@" + domain.toLowerCase();

			objLogger.info("Obtaining LDAP_SERVER Name");
			String strLDAPServer = CGHUtil.getLogonServer();
			if (strLDAPServer == null) {
				objLogger.error("LDAP_SERVER is null");
				return bAuthenticate;
			}
			objLogger.info("LDAP_SERVER : " + strLDAPServer);

			objLogger.info("Obtaining USER_DNS_DOMAIN Name");
			String strUserDNSDomain = CGHUtil.getUserDNSDomain();
			if (strUserDNSDomain == null) {
				objLogger.error("USER_DNS_DOMAIN is null");
				return bAuthenticate;
			}
			objLogger.info("USER_DNS_DOMAIN : " + strUserDNSDomain);

			String strConnectionURL = "ldap://" + strLDAPServer + "."
					+ strUserDNSDomain + ":" + CGHUtil.getProperty("LDAP_PORT", "389");

			env
					.put(Context.INITIAL_CONTEXT_FACTORY,
							"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, strConnectionURL);
			env.put(Context.REFERRAL, "follow");
			try {
				objLogger.info("Calling InitialLdapContext...");
				// The context opens without user credentials, so it is not yet bound as the user.
				ldapContext = new InitialLdapContext(env, null);
				objLogger.info("Completed InitialLdapContext.");
			} catch (NamingException te) {
				objLogger.fatal(new CGHException(te));
				return bAuthenticate;
			}

			StartTlsResponse tls = null;
			// Upgrade the connection to TLS using the StartTLS extended operation.
			if (verifyOverTLS) {
				try {
					objLogger.info("Calling TLS....");
					tls = (StartTlsResponse) ldapContext
							.extendedOperation(new StartTlsRequest());

					// Passing null lets the response use its default SSL socket factory; the
					// session is only logged, not inspected further.
					SSLSession sess = tls.negotiate(null);
					objLogger.debug("LDAP over TLS session established for authentication. Negotiate valid : " + sess.isValid());
				} catch (Exception te) {
					objLogger.error("LDAP over TLS session not established for authentication.");
					objLogger.error(new CGHException(te));
					try {
						new SystemTrayIcon().display("",  CGHMessages.getMessage(84379), false);
					} catch (Exception stex) {
						objLogger.error(new CGHException(stex));
					}
					return bAuthenticate;
				}
			} else {
				objLogger.debug("Skipping verify over TLS for LDAP authentication.");
			}

			// Switch to simple authentication to authenticate user
			// using principal name instead
			objLogger.info("Adding SECURITY_AUTHENTICATION to Context Environment");
			ldapContext.addToEnvironment(Context.SECURITY_AUTHENTICATION,
					"simple");
			objLogger.info("Adding SECURITY_PRINCIPAL to Context Environment");
			ldapContext.addToEnvironment(Context.SECURITY_PRINCIPAL,
					strUserName);
			objLogger.info("Adding SECURITY_CREDENTIALS to Context Environment");
			// Credentials go in only after StartTLS, so the bind they cause is sent over the
			// negotiated session.
			ldapContext.addToEnvironment(Context.SECURITY_CREDENTIALS,
					password);

			objLogger.debug("Encrypted LDAP connection elevated & later added user details");

			// Looking up the empty name forces the bind with the new credentials; a wrong password
			// throws a NamingException, which the outer catch turns into false.
			ldapContext.lookup("");
			objLogger.info("LDAP Context LookUp done ");

			// Close the context to release the connection
			if (tls != null) {
				// The TLS layer is closed only when CLOSE_LDAP_TLSDC is set, which defaults to
				// false; otherwise only the context is closed.
				if(CGHUtil.getProperty("CLOSE_LDAP_TLSDC", false)) {
				tls.close();
				objLogger.info("tlsDC connection closed ");
				}
			}

			ldapContext.close();
			objLogger.info("ctxDC Connection closed ");
			// Reached only when the bind lookup and the close both succeeded.
			bAuthenticate = true;
		} catch (Exception io) {
			objLogger.fatal(new CGHException(io));
			return bAuthenticate;
		}
		finally {

			//Close the contexts
			if(ldapContext!=null)
			{
				// On the success path this closes the context a second time; close errors here are
				// printed and do not change the result.
				try { ldapContext.close(); } catch (NamingException e) {  e.printStackTrace(); }

			}

		}

		// Reached only after a successful bind, since every failure path returns earlier, so this
		// timing log covers successes only.
		CytoUtil.addLoggerForPerformanceMeasures(lStartTime, "LDAP authentication");

		return bAuthenticate;
	}

	/**
	 * Method to get Domain User details.
	 *
	 * @param firstName
	 *            First name of the user.
	 * @param lastName
	 *            Last name of the user.
	 * @return User Information.
	 */
	public static DomainUserDetails getDomainUsers(String firstName,
			String lastName) {

		long lStartTime = System.currentTimeMillis();

		// Returned on every path; it stays empty, or only partly filled, when a step fails.
		DomainUserDetails domainUserDetails = new DomainUserDetails();
		LdapContext ldapContext = null;

		try {
			Hashtable env = new Hashtable();

			// Needs the profile that LoginWorkflowModule.login publishes; if it is absent, the
			// null dereference on the next line is caught by the outer catch and an empty result
			// comes back.
			AuthUserProfileBean objEArrayUserProfile = (AuthUserProfileBean)SpringFramework.getInstance().getAttribute("earrayUserProfile");
			// Unlike in authenticate, the domain is used as stored, without lower-casing.
			String dn = objEArrayUserProfile.getUserName() + "@" + objEArrayUserProfile.getUserDomain();

			String password = null;
			try {
				// A decryption failure is only logged; the search goes on with a null password.
				password = CytoUtil.decryptPass(objEArrayUserProfile
						.getUserPassword());
			} catch (Exception ex) {
				objLogger.error(new CGHException(ex));
			}
			String strLDAPServer = encoder.encodeForLDAP(CGHUtil.getLogonServer());

			if (strLDAPServer == null)
				return domainUserDetails;

			String strUserDNSDomain =encoder.encodeForLDAP( CGHUtil.getUserDNSDomain());

			if (strUserDNSDomain == null)
				return domainUserDetails;

			String strConnectionURL = "ldap://"
					+ strLDAPServer
					+ "."
					+ strUserDNSDomain
					+ ":"
					+ encoder.encodeForLDAP(CGHUtil.getProperty("GLOBAL_CATLOG_SERVER_PORT", "3268"));

			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, strConnectionURL);

			ldapContext = new InitialLdapContext(env, null);

			StartTlsResponse tls = null;
			// Upgrade the connection to TLS using the StartTLS extended operation.
			if (verifyOverTLS) {

				try {
					tls = (StartTlsResponse) ldapContext.extendedOperation(new StartTlsRequest());

					SSLSession sess = tls.negotiate(null);
					objLogger.debug("LDAP over TLS session established for domain user search. Negotiate valid : " + sess.isValid());

				} catch (Exception te) {
					objLogger.error("LDAP over TLS session not established for domain user search. ");
					objLogger.error(new CGHException(te));
					return domainUserDetails;

				}
			}
			else
			{
				objLogger.debug("Skipping verify over TLS for LDAP domain user search.");
			}

			ldapContext.addToEnvironment(Context.SECURITY_AUTHENTICATION,
					"simple");
			ldapContext.addToEnvironment(Context.SECURITY_PRINCIPAL, dn);
			ldapContext.addToEnvironment(Context.SECURITY_CREDENTIALS, password);

			// Search through the entire subtree.
			SearchControls sc = new SearchControls();
			// Attribute and class names are configurable, defaulting to objectClass, user,
			// givenName, sn, sAMAccountName and mail, and each is escaped before it goes into the
			// filter.
			String OBJECT_CLASS = encoder.encodeForLDAP(CGHUtil.getProperty(
					"OBJECT_CLASS", "objectClass"));
			String OBJECT_CLASS_NAME = encoder.encodeForLDAP(CGHUtil.getProperty(
					"OBJECT_CLASS_NAME", "user"));
			String FIRST_NAME = encoder.encodeForLDAP(CGHUtil.getProperty("FIRST_NAME",
					"givenName"));
			String LAST_NAME = encoder.encodeForLDAP(CGHUtil.getProperty("LAST_NAME", "sn"));
			String OS_LOGIN_ID = encoder.encodeForLDAP(CGHUtil.getProperty("OS_LOGIN_ID",
					"sAMAccountName"));

			String EMAIL_ADDRESS = encoder.encodeForLDAP(CGHUtil.getProperty("USER_EMAIL",
					"mail"));
			String criteria = "";

			// Only these four attributes are fetched, and they are the ones the loop below reads.
			sc.setReturningAttributes(new String[] { LAST_NAME, FIRST_NAME,
					EMAIL_ADDRESS, OS_LOGIN_ID });
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Escaping turns filter characters such as * and parentheses in the input into
			// literals, so the * appended below is the only wildcard and every term is a prefix
			// match.
			String strFN = encoder.encodeForLDAP(firstName);
			String strLN = encoder.encodeForLDAP(lastName);

			//If strFN equals to strLN, match first name, last name or login id.
			//Otherwise, match both first name and last name.
			if(strFN.equals(strLN)){
				criteria = "(&(" + OBJECT_CLASS + "=" + OBJECT_CLASS_NAME + ")"+"("+EMAIL_ADDRESS+ "=*)"
							+"(|("+FIRST_NAME + "=" + strFN + "*)(" +LAST_NAME+ "=" + strLN+ "*)("
							+OS_LOGIN_ID+"=" + strFN+ "*)))";
			}else{
				criteria = "(&(" + OBJECT_CLASS + "=" + OBJECT_CLASS_NAME + ")"+"("+ EMAIL_ADDRESS+ "=*)"
						+"(" + FIRST_NAME + "=" + strFN + "*)" +"("+LAST_NAME+ "=" + strLN+ "*))" ;
			}

			int iSlNo = 0;
			// An empty base searches from the root that the provider URL names, and SUBTREE_SCOPE
			// takes in everything below it.
			String searchBase = "";
			NamingEnumeration results = ldapContext.search(searchBase, criteria, sc);
			while (results.hasMoreElements()) {
				SearchResult sr = (SearchResult) results.next();
				Attributes attrs = sr.getAttributes();

				if (attrs != null) {
					// A missing first or last name leaves an empty part, so an entry with only sn
					// "Lee" gets the full name " Lee".
					String fullName = ""
					+ (attrs.get(FIRST_NAME) != null ? attrs.get(FIRST_NAME)
							.get() : "")
					+ " "
					+ (attrs.get(LAST_NAME) != null ? attrs.get(LAST_NAME)
							.get() : "");

					// mail is present because the filter requires it, but a missing login
					// attribute throws NullPointerException here, which ends the loop and keeps
					// the rows added so far.
					String loginID = (String) (attrs.get(OS_LOGIN_ID).get());
					String emailID = (String) (attrs.get(EMAIL_ADDRESS).get());

					domainUserDetails.getUsrDetail().put(fullName, loginID);

					(domainUserDetails.getUserTableDetail()).add(new String[] {
							Integer.toString(++iSlNo), fullName, loginID,
							emailID });
				}
			}

			// Close the context to release the connection
			if (tls != null) {
				if(CGHUtil.getProperty("CLOSE_LDAP_TLSDC", false)) {
				tls.close();
				objLogger.info("tlsGC connection closed ");
				}
			}

			ldapContext.close();

		} catch (Exception e) {
			// Errors print a message and are logged; the caller still gets the details gathered
			// before the failure.
			System.err.println(CGHMessages.getMessage(81007));
			objLogger.error(new CGHException(e));
		}finally {

			//Close the contexts
			if(ldapContext!=null)
			{
				try { ldapContext.close(); } catch (NamingException e) {  e.printStackTrace(); }

			}
		}

		// Unlike in authenticate, this is also reached after a caught exception; only the early
		// returns for a missing server name, a missing DNS domain or a failed StartTLS skip it.
		CytoUtil.addLoggerForPerformanceMeasures(lStartTime, "LDAP get domain users");

		return domainUserDetails;
	}


}
