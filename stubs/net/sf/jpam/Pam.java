/*
 * STAND-IN for JPam's PAM sign-in, whose native library is not on this machine: it checks the
 * name and password against the accounts of stubs/accounts.properties (see standin.LocalAccounts).
 */
package net.sf.jpam;

import standin.LocalAccounts;

public class Pam {

	/** A "DOMAIN\" before the name is ignored. */
	public boolean authenticateSuccessful(String userName, String password) {
		return LocalAccounts.check(userName, password);
	}
}
