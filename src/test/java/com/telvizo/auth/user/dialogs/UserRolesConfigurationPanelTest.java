/*
 * Drives the roles tab of the Users and Roles dialog. It covers creating, editing and deleting a
 * role, plus the guards that keep at least one privilege and that ask before leaving unsaved
 * edits. Privileges move between two lists with Select >> and << Deselect, and list index 1 holds
 * the selected role's privileges. rolePrivileges reads the stored comma-separated ids straight
 * from the roles table, so the checks see what was saved rather than what the screen shows.
 * selectRole and move are package-level so other dialog tests can reuse them.
 */
package com.telvizo.auth.user.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import com.jidesoft.pane.OutlookTabbedPane;
import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.ScreenTest;

class UserRolesConfigurationPanelTest extends ScreenTest {

	/**
	 * The tab pane is looked up on the event thread, but the tab is switched through Gui.later. A
	 * save prompt raised by the switch then does not block the test thread.
	 */
	static void selectRole(Dialog dialog, String role) {
		OutlookTabbedPane roles = Gui.onEdt(() -> Gui.find(dialog, OutlookTabbedPane.class, t -> true));
		Gui.later(() -> roles.setSelectedIndex(roles.indexOfTab(role)));
	}

	/** Selects the privilege in the list that holds it and presses Select >> or << Deselect. */
	static void move(Dialog dialog, String privilege, String button) {
		Gui.selectInList(dialog, privilege);
		Gui.click(dialog, button);
	}

	private static String rolePrivileges(String roleId) {
		return Database.jdbc().queryForObject("SELECT privilege_ids FROM roles WHERE role_id = ?", String.class, roleId);
	}

	@Test
	void createsChangesAndDeletesARole() {
		Dialog dialog = openUsersAndRoles();
		selectTab(dialog, 1);
		selectRole(dialog, "Technician");
		// Waiting for four entries makes sure the role's privileges are loaded before any button
		// state is read.
		Gui.waitUntil(() -> Gui.listItems(dialog, 1).size() == 4);
		assertFalse(Gui.button(dialog, "Select >>").isEnabled());
		assertFalse(Gui.button(dialog, "Delete Role").isEnabled());

		Gui.click(dialog, "Create New Role");
		// A blank name is refused. The existing name in a different case is refused as a
		// duplicate. A new name is accepted, stored capitalised and given the next id, AR0005.
		Gui.input("Enter new role name", " ");
		Gui.answer("Please provide a role name.", "OK");
		Gui.input("Enter new role name", "technician");
		Gui.answer("Role name with the same name already exists.", "OK");
		Gui.input("Enter new role name", "reviewer");
		Gui.answer("Role added successfully.", "OK");
		assertEquals("Reviewer", Database.jdbc().queryForObject("SELECT role_name FROM roles WHERE role_id = 'AR0005'",
				String.class));
		// A new role starts with these four privileges.
		assertEquals("AP0001,AP0002,AP0012,AP0014", rolePrivileges("AR0005"));

		// Dropping AP0002 and adding AP0015 turns AP0001,AP0002,AP0012,AP0014 into
		// AP0001,AP0012,AP0014,AP0015, kept in id order.
		move(dialog, "Import/Export External Data", "<< Deselect");
		move(dialog, "Sign Off Records", "Select >>");
		Gui.click(dialog, "Save Changes");
		Gui.answer("Changes saved successfully.", "OK");
		assertEquals("AP0001,AP0012,AP0014,AP0015", rolePrivileges("AR0005"));

		// Two users hold the role before it is deleted, one alone and one with another role. After
		// deletion the lone holder falls back to AR0004, and the other keeps just AR0002.
		Database.jdbc().update("UPDATE users SET role_ids = 'AR0005' WHERE user_id = 'U000003'");
		Database.jdbc().update("UPDATE users SET role_ids = 'AR0002, AR0005' WHERE user_id = 'U000002'");
		Gui.click(dialog, "Delete Role");
		Gui.answer("Are you sure you want to delete role Reviewer ?", "Yes");
		Gui.answer("Role deleted successfully.", "OK");
		assertEquals(List.of("AR0004", "AR0002"), Database.jdbc().queryForList(
				"SELECT role_ids FROM users WHERE user_id IN ('U000003', 'U000002') ORDER BY user_id DESC", String.class));
		// Only the add and the save write log rows; the delete writes none.
		assertEquals("[U000001|Add new role|Reviewer, U000001|Save role|Reviewer]", Database.usersLog());
	}

	@Test
	void keepsOnePrivilegeAndAsksBeforeLeavingUnsavedEdits() {
		// The seeded role has exactly two privileges, so deselecting both would leave none.
		Database.jdbc().update("INSERT INTO roles VALUES ('AR0005', 'Reviewer', false, 'AP0012,AP0015')");
		Dialog dialog = openUsersAndRoles();
		selectTab(dialog, 1);
		selectRole(dialog, "Reviewer");
		Gui.waitUntil(() -> Gui.listItems(dialog, 1).size() == 2);
		// The list with two items is the role's list, and both of its rows are selected.
		Gui.run(() -> Gui.find(dialog, JList.class, l -> l.getModel().getSize() == 2).setSelectionInterval(0, 1));
		Gui.click(dialog, "<< Deselect");
		Gui.answer("Atleast one privilege should be set at all times for a role.", "OK");

		move(dialog, "Sign Off Records", "<< Deselect");
		selectRole(dialog, "Technician");
		// Cancel keeps the edited role on screen, with one privilege left.
		Gui.answer("Do you want to save the changes made for role Reviewer?", "Cancel");
		Gui.waitUntil(() -> Gui.listItems(dialog, 1).equals(List.of("Opening of Triage")));
		selectRole(dialog, "Technician");
		// No drops the edit and lets the switch go ahead, which shows the other role's four
		// entries.
		Gui.answer("Do you want to save the changes made for role Reviewer?", "No");
		Gui.waitUntil(() -> Gui.listItems(dialog, 1).size() == 4);

		selectRole(dialog, "Reviewer");
		Gui.waitUntil(() -> Gui.listItems(dialog, 1).size() == 2);
		move(dialog, "Sign Off Records", "<< Deselect");
		// Reset reloads the two stored privileges and turns Save off, and the stored row stays as
		// it was.
		Gui.click(dialog, "Reset");
		Gui.waitUntil(() -> Gui.listItems(dialog, 1).size() == 2);
		assertFalse(Gui.button(dialog, "Save Changes").isEnabled());
		assertEquals("AP0012,AP0015", rolePrivileges("AR0005"));
	}
}
