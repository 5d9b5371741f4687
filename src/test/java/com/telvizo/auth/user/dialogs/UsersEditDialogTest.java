/*
 * Drives the Modify User Role dialog opened from a row's View/Edit button. Roles move between the
 * available list (index 0) and the assigned list (index 1). The test also toggles the enabled box
 * and saves after a signature. It checks the guard for the only active administrator and the
 * prompt when closing with unsaved changes. user reads role_ids and is_disabled joined by a space
 * straight from the database, so the checks see stored values.
 */
package com.telvizo.auth.user.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.ScreenTest;
import com.telvizo.testsupport.Settings;

class UsersEditDialogTest extends ScreenTest {

	private static Dialog openEdit(int row) {
		Dialog usersAndRoles = openUsersAndRoles();
		pressRowButton(usersTable(usersAndRoles), row, "View/Edit");
		return Gui.dialog("Modify User Role");
	}

	private static String user(String userId) {
		return Database.jdbc().queryForObject("SELECT role_ids || ' ' || is_disabled FROM users WHERE user_id = ?",
				String.class, userId);
	}

	@Test
	void savesRolesAndStatusAfterTheSignature() {
		Settings.bypass(true);
		Dialog edit = openEdit(1);
		assertEquals(List.of("System Admin", "Cytogeneticist"), Gui.listItems(edit, 0));
		assertEquals(List.of("Lab Director", "Technician"), Gui.listItems(edit, 1));
		// Save is only enabled once something has changed.
		assertFalse(Gui.button(edit, "Save").isEnabled());
		Gui.selectInList(edit, "Cytogeneticist");
		Gui.click(edit, ">");
		Gui.waitUntil(() -> Gui.button(edit, "Save").isEnabled());

		JCheckBox enabled = Gui.onEdt(() -> Gui.find(edit, JCheckBox.class, c -> true));
		assertTrue(Gui.onEdt(enabled::isSelected));
		// Clicking through Gui.later lets the disable question appear without blocking the test
		// thread.
		Gui.later(enabled::doClick);
		Gui.answer("Are you sure you want to disable this user?", "Yes");
		Gui.click(edit, "Save");
		Gui.sign("Passw0rd!");
		Gui.answer("Changes saved successfully.", "OK");
		Gui.waitUntil(() -> !Gui.button(edit, "Save").isEnabled());
		// The added role id is appended after the existing ones, and the account is now stored as
		// disabled.
		assertEquals("AR0002, AR0004, AR0003 true", user("U000002"));
		// The role change logs the old and new role names, and the status change logs its own row.
		assertEquals("[U000001|Modify User Role|mjones [Lab Director,Technician] [Lab Director,Technician,Cytogeneticist],"
				+ " U000001|User Status|disable mjones]", Database.usersLog());
	}

	@Test
	void keepsTheOnlyActiveAdminAndAsksBeforeClosingUnsaved() {
		Settings.bypass(true);
		Dialog edit = openEdit(0);
		Gui.selectInList(edit, "System Admin");
		// Swapping the admin role away from the only active administrator is refused on Save. The
		// refusal closes the dialog and leaves AR0001 stored.
		Gui.click(edit, "<");
		Gui.selectInList(edit, "Technician");
		Gui.click(edit, ">");
		Gui.click(edit, "Save");
		Gui.answer("You cannot edit this user's role as this user is the only active system administrator", "OK");
		Gui.waitClosed(edit);
		assertEquals("AR0001 false", user("U000001"));

		edit = openEdit(2);
		// Moving roles across with >> gives an unsaved change for the close prompt.
		Gui.click(edit, ">>");
		Gui.click(edit, "Close");
		// Cancel keeps the dialog open, while No closes it without storing anything.
		Gui.answer("Do you want to save changes?", "Cancel");
		assertTrue(Gui.onEdt(edit::isShowing));
		Gui.click(edit, "Close");
		Gui.answer("Do you want to save changes?", "No");
		Gui.waitClosed(edit);
		assertEquals("AR0004 false", user("U000003"));
	}
}
