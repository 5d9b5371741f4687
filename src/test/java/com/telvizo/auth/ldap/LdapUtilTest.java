/*
 * Tests LdapUtil against a test directory started once for the class. It covers authentication
 * with right and wrong credentials, refusal when the configured server name resolves to nothing,
 * and searches of domain users made as the logged-in user.
 */
package com.telvizo.auth.ldap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.earray.platform.util.SpringFramework;
import com.telvizo.testsupport.Directory;
import com.telvizo.testsupport.Settings;

class LdapUtilTest {

	@BeforeAll
	static void startDirectory() throws Exception {
		Directory.start();
	}

	@Test
	void authenticatesOverStartTlsOnlyWithTheRightPassword() {
		// Only the right password for an existing user with a domain succeeds; an empty password,
		// an unknown user and a null domain all return false.
		assertTrue(LdapUtil.authenticate("CORP", "jsmith", "Passw0rd!"));
		assertFalse(LdapUtil.authenticate("CORP", "jsmith", "wrong"));
		assertFalse(LdapUtil.authenticate("CORP", "jsmith", ""));
		assertFalse(LdapUtil.authenticate("CORP", "nobody", "Passw0rd!"));
		assertFalse(LdapUtil.authenticate(null, "jsmith", "Passw0rd!"));
	}

	@Test
	void refusesWhenTheServerNameResolvesToNothing() {
		// The server name is set to one that resolves to nothing for this block only, and the
		// failure must show as false, not as an exception.
		try (Settings server = Settings.set("LDAP_SERVER", "no-such-dc")) {
			assertFalse(LdapUtil.authenticate("CORP", "jsmith", "Passw0rd!"));
		}
	}

	@Test
	void searchesDomainUsersAsTheLoggedInUser() {
		AuthUserProfileBean profile = new AuthUserProfileBean();
		profile.setUserName("mjones");
		profile.setUserDomain("CORP");
		profile.setUserPassword("Passw0rd!");
		assertNotEquals("Passw0rd!", profile.getUserPassword());
		// The searches run with the profile stored under "earrayUserProfile", so it must be in the
		// shared context before them.
		SpringFramework.getInstance().addToApplicationContext("earrayUserProfile", profile);

		// One term matches the first name, the last name or the login.
		assertEquals(List.of("jcarter", "jsmith"), logins(LdapUtil.getDomainUsers("john", "john").getUserTableDetail()));
		assertEquals(List.of("jsmith"), logins(LdapUtil.getDomainUsers("smith", "smith").getUserTableDetail()));
		assertEquals(List.of("bwilson"), logins(LdapUtil.getDomainUsers("bwil", "bwil").getUserTableDetail()));
		// Two terms match the first and the last name together.
		ArrayList<String[]> rows = LdapUtil.getDomainUsers("john", "smith").getUserTableDetail();
		assertEquals(1, rows.size());
		assertArrayEquals(new String[] { "1", "John Smith", "jsmith", "jsmith@corp.test" }, rows.get(0));
		// The reversed order finds nothing, because the first term matches only first names and
		// the second only last names.
		assertEquals(List.of(), logins(LdapUtil.getDomainUsers("smith", "john").getUserTableDetail()));
	}

	/**
	 * Checks that the first column numbers the rows from 1 in order, then returns the logins
	 * sorted so the asserts do not depend on result order.
	 */
	private static List<String> logins(ArrayList<String[]> rows) {
		List<String> logins = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(String.valueOf(i + 1), rows.get(i)[0]);
			logins.add(rows.get(i)[2]);
		}
		logins.sort(null);
		return logins;
	}
}
