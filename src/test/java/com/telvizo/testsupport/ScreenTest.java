package com.telvizo.testsupport;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.telvizo.auth.user.dialogs.UsersConfigurationDialog;

/**
 * A test of the administration screens, behind the licence check: the stand-in users in the
 * database, jsmith (System Admin) logged in, the main window made.
 */
public abstract class ScreenTest {

	@BeforeEach
	void logIn() throws Exception {
		Database.reset();
		Database.logIn("U000001", "jsmith");
		Gui.mainFrame();
	}

	@AfterEach
	void cleanUp() {
		Gui.closeDialogs();
		Settings.bypass(false);
	}

	/** Opens Users and Roles as its menu item does. */
	protected static Dialog openUsersAndRoles() {
		Gui.later(() -> new UsersConfigurationDialog().display());
		return Gui.dialog("Users and Roles");
	}

	protected static JTable usersTable(Dialog usersAndRoles) {
		return Gui.onEdt(() -> Gui.find(usersAndRoles, JTable.class, t -> true));
	}

	protected static void selectTab(Dialog usersAndRoles, int index) {
		JTabbedPane tabs = Gui.onEdt(() -> Gui.find(usersAndRoles, JTabbedPane.class, t -> t.getTabCount() == 2));
		Gui.run(() -> tabs.setSelectedIndex(index));
	}

	/** Presses a button of the user's row in the users table (View/Edit, Disable or Enable). */
	protected static void pressRowButton(JTable table, int row, String button) {
		Component editor = Gui.onEdt(() -> {
			table.editCellAt(row, 4);
			return table.getEditorComponent();
		});
		Gui.click((java.awt.Container) editor, button);
	}
}
