/*
 * Checks which sign-in route AuthenticationUtil takes on each platform, against a test directory
 * started once. On this machine the result is null. For Windows and Mac, each case runs Probe in a
 * separate JVM through Jvm.OnPlatform with that OS name. Probe sets or clears USER_DNS_DOMAIN and
 * prints the result.
 */
package com.telvizo.auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvizo.testsupport.Directory;
import com.telvizo.testsupport.Jvm;
import com.telvizo.testsupport.Settings;

class AuthenticationUtilTest {

	@BeforeAll
	static void startDirectory() throws Exception {
		Directory.start();
	}

	@Test
	void givesNullOnLinux() {
		assertNull(new AuthenticationUtil("CORP", "jsmith", "Passw0rd!").authenticate());
	}

	/** mjones is known to the domain only, labuser to the local sign-in only. */
	@Test
	void windowsTriesTheDomainWhenItHasADnsDomainThenShaj() throws Exception {
		// On Windows the domain is tried only when a DNS domain is set, and the local account
		// still passes after the domain refuses. Without a DNS domain, the domain-only account
		// fails even with the right password.
		assertEquals("true", authenticate("Windows 10", "dns", "CORP", "mjones", "Passw0rd!"));
		assertEquals("true", authenticate("Windows 10", "dns", "CORP", "labuser", "Lab#2024"));
		assertEquals("false", authenticate("Windows 10", "dns", "CORP", "mjones", "wrong"));
		assertEquals("false", authenticate("Windows 10", "no-dns", "CORP", "mjones", "Passw0rd!"));
	}

	@Test
	void macTriesTheDomainWhenOneIsGivenThenPam() throws Exception {
		assertEquals("true", authenticate("Mac OS X", "dns", "CORP", "mjones", "Passw0rd!"));
		// On Mac an empty domain skips the domain check, so the domain-only account fails while
		// the local account passes with or without a domain.
		assertEquals("false", authenticate("Mac OS X", "dns", "", "mjones", "Passw0rd!"));
		assertEquals("true", authenticate("Mac OS X", "dns", "", "labuser", "Lab#2024"));
		assertEquals("true", authenticate("Mac OS X", "dns", "CORP", "labuser", "Lab#2024"));
	}

	private static String authenticate(String osName, String dns, String... credentials) throws Exception {
		List<String> command = Jvm.command(List.of(), Jvm.OnPlatform.class.getName(), osName, Probe.class.getName(),
				dns, credentials[0], credentials[1], credentials[2]);
		// Only the last output line is the probe's answer. For example, "note\ntrue" gives "true".
		String output = Jvm.run(command, Map.of()).output().trim();
		return output.substring(output.lastIndexOf('\n') + 1);
	}

	/** Runs in a JVM on another platform: prints what authenticate() gives. */
	public static class Probe {
		public static void main(String[] args) {
			// "dns" sets the DNS domain, and any other word passes null.
			try (Settings dnsDomain = Settings.set("USER_DNS_DOMAIN", args[0].equals("dns") ? "corp.test" : null)) {
				System.out.println(new AuthenticationUtil(args[1], args[2], args[3]).authenticate());
			}
		}
	}
}
