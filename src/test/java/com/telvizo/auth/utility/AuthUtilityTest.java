/*
 * Checks AuthUtility.getDomainList by running Probe in a child JVM with USERDOMAIN and
 * USERDNSDOMAIN given or left out, then comparing the printed array. The list holds the user
 * domain, the local host name and the first label of the DNS domain, all upper case, with repeats
 * dropped.
 */
package com.telvizo.auth.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.telvizo.testsupport.Jvm;

class AuthUtilityTest {

	@Test
	void listsUserDomainHostAndDnsDomainLabelUpperCaseWithoutRepeats() throws Exception {
		String host = InetAddress.getLocalHost().getHostName().toUpperCase();
		// With neither variable given, the user domain is empty but still listed first.
		assertEquals(Arrays.asList("", host).toString(), domains(null, null));
		// lab.corp.test adds LAB. corp.test gives CORP, which is already listed, and a DNS domain
		// starting with the host name gives the host again, so neither of those adds an entry.
		assertEquals(Arrays.asList("CORP", host, "LAB").toString(), domains("corp", "lab.corp.test"));
		assertEquals(Arrays.asList("CORP", host).toString(), domains("corp", "corp.test"));
		assertEquals(Arrays.asList("CORP", host).toString(), domains("corp", host.toLowerCase() + ".example"));
	}

	private static String domains(String userDomain, String dnsDomain) throws Exception {
		Map<String, String> environment = new HashMap<String, String>();
		// The two variables are only given together, so a null user domain leaves both out.
		if (userDomain != null) {
			environment.put("USERDOMAIN", userDomain);
			environment.put("USERDNSDOMAIN", dnsDomain);
		}
		List<String> command = Jvm.command(List.of(), Probe.class.getName());
		String output = Jvm.run(command, environment).output().trim();
		return output.substring(output.lastIndexOf('\n') + 1);
	}

	/** Runs in a JVM with the environment variables set: prints the domain list. */
	public static class Probe {
		public static void main(String[] args) {
			System.out.println(Arrays.toString(AuthUtility.getDomainList()));
		}
	}
}
