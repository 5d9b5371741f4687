/*
 * Collects upper-cased candidate domain names in order: the USERDOMAIN variable, the local host
 * name, then the first label of USERDNSDOMAIN, skipping repeats.
 */
package com.telvizo.auth.utility;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;

public class AuthUtility {

	public static String[] getDomainList() {
		ArrayList<String> domLst =  new ArrayList<String>();

		Map<String, String> env = System.getenv();

		//Get User DNS Domain
		String userDnsDom = env.get("USERDNSDOMAIN");
		//Get user domain from environment
		String userDom = env.get("USERDOMAIN");
		// An unset USERDOMAIN still adds an entry, an empty string.
		userDom = (userDom == null) ? "" : userDom;
		domLst.add(userDom.toUpperCase());

		String compName = null;

		//Get computer name from Java
		try {
			compName = (InetAddress.getLocalHost().getHostName()).toUpperCase();
			if(!domLst.contains(compName))
				domLst.add(compName);
		} catch (UnknownHostException e) {
			// If the host name cannot be resolved, the list simply lacks it.
			e.printStackTrace();
		}


		if (userDnsDom != null ) {
			// The dot is escaped because split takes a regex; for corp.local the label kept is
			// CORP.
			String[] dnsDomainLabels = userDnsDom.split("\\.");

			if (dnsDomainLabels != null) {
				String firstLabel = dnsDomainLabels[0].toUpperCase();
				if(!domLst.contains(firstLabel))
					domLst.add(firstLabel);
			}
		}

		return domLst.toArray(new String[0]);
	}
}
