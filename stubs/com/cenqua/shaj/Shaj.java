/*
 * STAND-IN for Shaj, the Windows sign-in library, which is not served here: it checks the name
 * and password against the accounts of stubs/accounts.properties (see standin.LocalAccounts).
 */
package com.cenqua.shaj;

import standin.LocalAccounts;

public class Shaj {

	private Shaj() {
	}

	/** The domain is ignored: the accounts file knows one machine. */
	public static boolean checkPassword(String domain, String userName, String password) {
		return LocalAccounts.check(userName, password);
	}
}
