package com.telvizo.cgh.ui;

/**
 * The keys of the WorkSpace values.
 */
public class CytoWorkspaceKeys {

	/** Set when the program runs a workflow without a window: the login then takes the three below. */
	public static final String IS_WORKFLOW_MODE = "IS_WORKFLOW_MODE";
	public static final String USER_DOMAIN = "USER_DOMAIN";
	public static final String USER_NAME = "USER_NAME";
	public static final String USER_PASSWORD = "USER_PASSWORD";
	public static final String LOGIN_CONTEXT = "LOGIN_CONTEXT";
	public static final String LOGIN_WORKFLOW_CONTEXT = "LOGIN_WORKFLOW_CONTEXT";
	/** The domain chosen or typed at the login. */
	public static final String AUTH_DOMAIN_NAME = "AUTH_DOMAIN_NAME";
	public static final String AUTH_IS_ONLY_TECHNICIAN = "AUTH_IS_ONLY_TECHNICIAN";
	/** The role names of the logged-in user. */
	public static final String CURRENT_USERS_ROLES_LIST = "CURRENT_USERS_ROLES_LIST";
	/** What the last electronic signature gave: 0 cancelled, 1 valid, 2 invalid. */
	public static final String IS_VALID_DIGITAL_SIGNATURE = "IS_VALID_DIGITAL_SIGNATURE";
	/** The help topic of the panel shown, and the one before it. */
	public static final String F1_CURRENT_SELECTED_PANEL = "F1_CURRENT_SELECTED_PANEL";
	public static final String LAST_F1_CURRENT_SELECTED_PANEL = "LAST_F1_CURRENT_SELECTED_PANEL";

	private CytoWorkspaceKeys() {
	}
}
