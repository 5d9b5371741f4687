/*
 * Checks the users tab of the Users and Roles dialog. It covers how rows are built and refreshed,
 * and the per-row Disable/Enable action with its questions and signature. It also covers the
 * guards against disabling the logged-in user or the only active administrator, the bypass
 * refusal, and the save prompt when the dialog closes over unsaved role edits. Row actions go
 * through pressRowButton from ScreenTest. waitForStatus polls the status column because the change
 * shows up after the dialogs close.
 */
package com.telvizo.auth.user.dialogs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.ScreenTest;
import com.telvizo.testsupport.Settings;

class UsersConfigurationDialogTest extends ScreenTest {

	@Test
	void listsEveryUserAndRefreshesOnATabSwitch() {
		Dialog dialog = openUsersAndRoles();
		JTable table = usersTable(dialog);
		UsersTableModel model = (UsersTableModel) table.getModel();
		// Each model row holds a sequence number, the domain and login as displayed, the role
		// names joined by commas, the status, and the bare login.
		assertArrayEquals(new String[] { "1", "CORP \\ jsmith", "System Admin", "Enabled", "jsmith" }, model.getData().get(0));
		assertArrayEquals(new String[] { "2", "CORP \\ mjones", "Lab Director, Technician", "Enabled", "mjones" },
				model.getData().get(1));
		assertEquals("Disabled", Gui.onEdt(() -> table.getValueAt(3, 3)));
		// The actions cell is a rendered container, and a disabled user's row offers Enable.
		Container akumarActions = Gui.onEdt(() -> (Container) table.prepareRenderer(table.getCellRenderer(3, 4), 3, 4));
		assertNotNull(Gui.find(akumarActions, JButton.class, b -> b.getText().equals("Enable")));

		// A user inserted straight into the table only shows up after switching away from the
		// users tab and back.
		Database.jdbc().update("INSERT INTO users (user_id, login_name, domain_name) VALUES ('U000009', 'lchen', 'CORP')");
		selectTab(dialog, 1);
		selectTab(dialog, 0);
		assertEquals(5, Gui.onEdt(table::getRowCount));
	}

	@Test
	void closingWithUnsavedRoleEditsAsksToSave() {
		Database.jdbc().update("INSERT INTO roles VALUES ('AR0005', 'Reviewer', false, 'AP0012')");
		Dialog dialog = openUsersAndRoles();
		selectTab(dialog, 1);
		UserRolesConfigurationPanelTest.selectRole(dialog, "Reviewer");
		UserRolesConfigurationPanelTest.move(dialog, "Sign Off Records", "Select >>");
		// Closing the window over an unsaved privilege move asks to save, and Yes saves before the
		// dialog goes.
		Gui.closeWindow(dialog);
		Gui.answer("Do you want to save the changes made for role Reviewer?", "Yes");
		Gui.answer("Changes saved successfully.", "OK");
		Gui.waitClosed(dialog);
		assertEquals("AP0012,AP0015", Database.jdbc().queryForObject(
				"SELECT privilege_ids FROM roles WHERE role_id = 'AR0005'", String.class));
	}

	@Test
	void disablesAndEnablesAUserAfterTheQuestionAndTheSignature() {
		try (Settings validations = Settings.set("DISABLE_USER_VALIDATIONS", "true")) {
			Settings.bypass(true);
			Dialog dialog = openUsersAndRoles();
			JTable table = usersTable(dialog);
			pressRowButton(table, 2, "Disable");
			Gui.answer("Are you sure you want to disable this user?", "Yes");
			Gui.sign("Passw0rd!");
			Gui.answer("Are you sure you want to disable user bwilson ?", "Yes");
			waitForStatus(table, 2, "Disabled");
			pressRowButton(table, 2, "Enable");
			Gui.answer("Are you sure you want to enable this user?", "Yes");
			Gui.sign("Passw0rd!");
			Gui.answer("Are you sure you want to enable user bwilson ?", "Yes");
			waitForStatus(table, 2, "Enabled");
			// Each status change writes one log row.
			assertEquals("[U000001|User Status|disable bwilson, U000001|User Status|enable bwilson]", Database.usersLog());
		}
	}

	@Test
	void refusesToDisableTheLoggedInUserAndTheOnlyActiveAdmin() {
		Dialog dialog = openUsersAndRoles();
		// Row 0 is the logged-in account, and the refusal also closes the dialog.
		pressRowButton(usersTable(dialog), 0, "Disable");
		Gui.answer("Current logged in user cannot be disabled", "OK");
		Gui.waitClosed(dialog);

		// Logged in as a user whose only role grants AP0007, the test tries to disable row 0, the
		// only active administrator. The attempt is refused and that account stays enabled.
		Database.jdbc().update("INSERT INTO roles VALUES ('AR0005', 'User Manager', false, 'AP0007')");
		Database.jdbc().update("UPDATE users SET role_ids = 'AR0005' WHERE user_id = 'U000003'");
		Database.logIn("U000003", "bwilson");
		dialog = openUsersAndRoles();
		pressRowButton(usersTable(dialog), 0, "Disable");
		Gui.answer("only active system administrator", "OK");
		Gui.waitClosed(dialog);
		assertEquals(Boolean.FALSE, Database.jdbc().queryForObject("SELECT is_disabled FROM users WHERE user_id = 'U000001'",
				Boolean.class));
	}

	@Test
	void refusesToAddOrDisableWithTheBypassOn() {
		// With the bypass on, Disable shows the same message as Add New User.
		Settings.bypass(true);
		Dialog dialog = openUsersAndRoles();
		Gui.click(dialog, "Add New User");
		Gui.answer("Please remove authentication bypass before adding user.", "OK");
		pressRowButton(usersTable(dialog), 2, "Disable");
		Gui.answer("Please remove authentication bypass before adding user.", "OK");

		assertEquals("[]", Database.usersLog());
	}

	private static void waitForStatus(JTable table, int row, String status) {
		// Polls for up to ten seconds, running an empty task through Gui.run between reads. The
		// final assert gives a clear failure if the deadline passes first.
		long end = System.currentTimeMillis() + 10000;
		while (!status.equals(Gui.onEdt(() -> table.getValueAt(row, 3))) && System.currentTimeMillis() < end) {
			Gui.run(() -> { });
		}
		assertEquals(status, Gui.onEdt(() -> table.getValueAt(row, 3)));
	}
}
