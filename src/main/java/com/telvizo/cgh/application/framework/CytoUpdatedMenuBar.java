package com.telvizo.cgh.application.framework;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import com.telvizo.auth.user.dialogs.ApplyUsersettingsDlg;
import com.telvizo.auth.user.dialogs.UsersConfigurationDialog;
import com.telvizo.cgh.util.UserPrivilegesUtil;

/**
 * The main window's menu bar. Its Admin menu opens the user administration.
 */
public class CytoUpdatedMenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private final JMenuItem usersAndRoles = new JMenuItem("Users and Roles");
	private final JMenuItem applyUserSettings = new JMenuItem("Apply User Settings");

	CytoUpdatedMenuBar() {
		JMenu admin = new JMenu("Admin");
		usersAndRoles.addActionListener(e -> new UsersConfigurationDialog().display());
		applyUserSettings.addActionListener(e -> new ApplyUsersettingsDlg().display());
		admin.add(usersAndRoles);
		admin.add(applyUserSettings);
		add(admin);
	}

	/**
	 * Enables the Admin items that the current user's privileges allow; none without a licence.
	 * The designation is not used here.
	 */
	public void updateComponantDependsOnLicenseAndDesignation(boolean isLicensed, Object designation) {
		usersAndRoles.setEnabled(isLicensed && (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Users")
				|| UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")));
		applyUserSettings.setEnabled(isLicensed && UserPrivilegesUtil.isCurrentUserHasPrvlg("Change Admin Settings"));
	}
}
