/*
 * Carries user details as a string map and a list of string-array rows, both starting empty,
 * through plain getters and setters.
 */
package com.telvizo.auth.user.domain;

import java.util.ArrayList;
import java.util.HashMap;

public class DomainUserDetails {

	HashMap<String, String> usrDetail = new HashMap<String, String>();
	ArrayList<String[]> userTableDetail = new ArrayList<String[]>();

	public DomainUserDetails() {

	}

	public HashMap<String, String> getUsrDetail() {
		return usrDetail;
	}

	public void setUsrDetail(HashMap<String, String> usrDetail) {
		// The passed map is stored by reference, not copied.
		this.usrDetail = usrDetail;
	}

	public ArrayList<String[]> getUserTableDetail() {
		return userTableDetail;
	}

	public void setUserTableDetail(ArrayList<String[]> userTableDetail) {
		this.userTableDetail = userTableDetail;
	}

}
