/*
 * Runs the AuthTest and AuthLDAPInfo tools in JVMs of their own against a test directory and
 * checks their console output and the report files they leave in the working directory. AuthTest
 * is given a domain, a user name and a password as answers to its prompts, either at a terminal or
 * through plain input. It can also run under another os.name to reach the platform sign-ins.
 */
package com.telvizo.auth.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvizo.testsupport.Directory;
import com.telvizo.testsupport.Jvm;

class AuthToolsTest {

	@BeforeAll
	static void startDirectory() throws Exception {
		Directory.start();
	}

	@Test
	void authTestChecksTheTypedCredentialsAndWritesItsReport() throws Exception {
		// With a null osName the tool runs as on Linux, so the output must show only the domain
		// check and no platform sign-in.
		String output = authTest(null, "Passw0rd!");
		assertTrue(output.contains("Enter user domain/machine : "));
		assertTrue(output.contains("Enter user password       : "));
		assertTrue(output.contains("Operating System    :Linux"));
		assertTrue(output.contains("OS_LOGIN_ID  : sAMAccountName"));
		assertTrue(output.contains("System is connected to a LDAP server."));
		assertTrue(output.contains("Global context LDAP address is : ldap://dc01.corp.test:13268"));
		assertTrue(output.contains("Domain context LDAP address is : ldap://dc01.corp.test:10389"));
		assertTrue(output.contains("CORP\\jsmith : Domain Authentication returned true"));
		assertFalse(output.contains("Shaj Authentication"));

		// The report repeats each prompt with the answer typed, but the password must not appear
		// in it.
		String report = new String(Files.readAllBytes(Paths.get("auth_test.txt")), StandardCharsets.UTF_8);
		assertTrue(report.startsWith("\nEnter user domain/machine : CORP\nEnter user name           : jsmith\n"));
		assertTrue(report.contains("CORP\\jsmith : Domain Authentication returned true"));
		assertFalse(report.contains("Passw0rd!"));

		// A wrong password is reported as a false result in the output rather than stopping the
		// tool before that line.
		assertTrue(authTest(null, "wrong").contains("CORP\\jsmith : Domain Authentication returned false"));
	}

	@Test
	void authTestAlsoRunsThePlatformSignIn() throws Exception {
		// Under a Windows name the tool adds a Shaj sign-in line; under a Mac name it reports the
		// missing PAM file and a JPam sign-in that fails with the wrong password.
		String windows = authTest("Windows 10", "Passw0rd!");
		assertTrue(windows.contains("CORP\\jsmith : Shaj Authentication returned true"));
		String mac = authTest("Mac OS X", "wrong");
		assertTrue(mac.contains("net-sf-jpam file does not exist in /etc/pam.d"));
		assertTrue(mac.contains("CORP\\jsmith JPam Authentication returned false"));
	}

	@Test
	void authLdapInfoWritesTheDomainSettingsToItsFileOnly() throws Exception {
		Files.deleteIfExists(Paths.get("auth_install_test.txt"));
		String output = Jvm.run(Jvm.command(List.of(), AuthLDAPInfo.class.getName()), Map.of()).output();
		// When the report file can be written, AuthLDAPInfo prints nothing and all of its findings
		// go to auth_install_test.txt.
		assertEquals("", output);
		String report = new String(Files.readAllBytes(Paths.get("auth_install_test.txt")), StandardCharsets.UTF_8);
		assertTrue(report.contains("FIRST_NAME   \t:  givenName"));
		assertTrue(report.contains("USER_DOMAIN                    : CORP"));
		assertTrue(report.contains("LDAP_SERVER                    : dc01"));
		assertTrue(report.contains("Global context LDAP address is : ldap://dc01.corp.test:13268"));
		assertTrue(report.contains("Domain context LDAP address is : ldap://dc01.corp.test:10389"));
	}

	@Test
	void authTestWithoutATerminalReadsThePasswordFromItsInput() throws Exception {
		// Without the terminal wrapper the answers, the password among them, reach the tool
		// through its standard input.
		String output = Jvm.run(Jvm.command(List.of(), AuthTest.class.getName()), Map.of(), "domain/machine : ", "CORP",
				"user name           : ", "jsmith", "user password       : ", "Passw0rd!").output();
		assertTrue(output.contains("CORP\\jsmith : Domain Authentication returned true"), output);
	}

	@Test
	void theToolsReportAReportFileTheyCannotOpenAndShowTheirFindings() throws Exception {
		Files.deleteIfExists(Paths.get("auth_test.txt"));
		Files.deleteIfExists(Paths.get("auth_install_test.txt"));
		// A folder in place of each report file stops the tools from deleting or opening it; they
		// must say so and still print their findings.
		Path testReport = Files.createDirectories(Paths.get("auth_test.txt", "in-the-way"));
		Path infoReport = Files.createDirectories(Paths.get("auth_install_test.txt", "in-the-way"));
		try {
			String output = authTest(null, "Passw0rd!");
			assertTrue(output.contains("Could not delete file.") && output.contains("File not found error."), output);
			assertTrue(output.contains("CORP\\jsmith : Domain Authentication returned true"));
			output = Jvm.run(Jvm.command(List.of(), AuthLDAPInfo.class.getName()), Map.of()).output();
			assertTrue(output.contains("File not found error.") && output.contains("LDAP_SERVER                    : dc01"),
					output);
		} finally {
			// The inner folder goes first because Files.delete refuses a directory that is not
			// empty.
			for (Path folder : List.of(testReport, infoReport)) {
				Files.delete(folder);
				Files.delete(folder.getParent());
			}
		}
	}

	/** Runs AuthTest at a terminal, on Linux when osName is null. */
	private static String authTest(String osName, String password) throws Exception {
		// With an osName, the command starts Jvm.OnPlatform with that name and AuthTest's class as
		// its arguments.
		List<String> command = osName == null ? Jvm.command(List.of(), AuthTest.class.getName())
				: Jvm.command(List.of(), Jvm.OnPlatform.class.getName(), osName, AuthTest.class.getName());
		return Jvm.run(Jvm.atTerminal(command), Map.of(), "domain/machine : ", "CORP", "user name           : ",
				"jsmith", "user password       : ", password).output();
	}
}
