/*
 * A plain holder for the login profile, filled in through setters. Only the full name, the unique
 * id and the users-table id have getters. Every other field is written here but has no getter in
 * this class to read it back.
 */
package com.telvizo.earray.common.beans;

/**
 * The profile of the user who is logged in.
 */
public class UserProfileBean {

	/**
	 * The boolean fields stay false until their setters are called.
	 */
	private boolean licenseAccepted;
	private String applicationType;
	private String currentDomainId;
	private String currentDomainName;
	private String currentTab;
	private String userId;
	private String personId;
	private boolean inCollaboration;
	private String userFirstName;
	private String userLastName;
	private String userFullName;
	private String uniqueId;
	/** The user's id in the users table, such as U000001. */
	private String applicationUsrId;

	public void setLicenseAccepted(boolean licenseAccepted) {
		this.licenseAccepted = licenseAccepted;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public void setCurrentDomainId(String currentDomainId) {
		this.currentDomainId = currentDomainId;
	}

	public void setCurrentDomainName(String currentDomainName) {
		this.currentDomainName = currentDomainName;
	}

	public void setCurrentTab(String currentTab) {
		this.currentTab = currentTab;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setInCollaboration(boolean inCollaboration) {
		this.inCollaboration = inCollaboration;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	/**
	 * The full name is set on its own; setting the first or last name does not change it.
	 */
	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * Null until setApplicationUsrId is called; CGHUtil.getCurrentUser returns this value for the
	 * profile stored under "earrayUserProfile".
	 */
	public String getApplicationUsrId() {
		return applicationUsrId;
	}

	public void setApplicationUsrId(String applicationUsrId) {
		this.applicationUsrId = applicationUsrId;
	}
}
