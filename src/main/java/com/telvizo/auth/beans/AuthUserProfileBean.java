package com.telvizo.auth.beans;

import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.earray.common.beans.UserProfileBean;

/**
 * The profile of a user who signed in with a domain account. The password is kept encrypted;
 * CytoUtil.decryptPass gives it back.
 */
public class AuthUserProfileBean extends UserProfileBean {

	private String userName;
	private String userDomain;
	private String userPassword;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public void setUserDomain(String userDomain) {
		this.userDomain = userDomain;
	}

	/** The password as stored, encrypted. */
	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = CytoUtil.encryptPass(userPassword);
	}
}
