/*
 * Drives the Add User dialog from Users and Roles against a test directory that is started once
 * per class. It covers searching domain users, picking one from the results, and adding it after a
 * confirm and an electronic signature. It also covers the refusals for an ambiguous name and for
 * an existing user. allowAdding sets both switches before each test, and restore closes the
 * changed setting afterwards so it does not reach later tests.
 */
package com.telvizo.auth.user.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Directory;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.ScreenTest;
import com.telvizo.testsupport.Settings;

class UsersAddDialogTest extends ScreenTest {

	/**
	 * Closed in restore after each test.
	 */
	private Settings validations;

	@BeforeAll
	static void startDirectory() throws Exception {
		Directory.start();
	}

	/** Adding a user on this machine needs both: the signature passes only with the bypass on. */
	@BeforeEach
	void allowAdding() {
		validations = Settings.set("DISABLE_USER_VALIDATIONS", "true");
		Settings.bypass(true);
	}

	@AfterEach
	void restore() {
		validations.close();
	}

	private static Dialog openAddUser(Dialog usersAndRoles) {
		Gui.click(usersAndRoles, "Add New User");
		return Gui.dialog("Add User");
	}

	@Test
	void addsADomainUserPickedFromTheSearch() throws Exception {
		Dialog usersAndRoles = openUsersAndRoles();
		Dialog addUser = openAddUser(usersAndRoles);
		JTable found = Gui.onEdt(() -> Gui.find(addUser, JTable.class, t -> true));
		JTextField name = Gui.onEdt(() -> Gui.find(addUser, JTextField.class, f -> true));
		// With an empty field the results hold six entries, and typing narrows them, for example
		// to two for "john".
		assertEquals(6, Gui.onEdt(found::getRowCount));
		Gui.click(addUser, "Find");
		Gui.answer("Please enter a user name to search for.", "OK");
		Gui.type(name, "john");
		assertEquals(2, Gui.onEdt(found::getRowCount));
		Gui.type(name, "chen");
		// Selecting the row and clicking it copies its login name into the field.
		Gui.run(() -> found.setRowSelectionInterval(0, 0));
		Gui.mouseClick(found, 1);
		assertEquals("lchen", Gui.onEdt(name::getText));
		// Records the thread of every model change during the add. The later check then needs at
		// least one change, and all of them on the event dispatch thread.
		Set<Boolean> onEventThread = ConcurrentHashMap.newKeySet();
		Gui.run(() -> found.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread())));

		Gui.click(addUser, "Add User");
		Gui.answer("Are you sure you want to add user 'lchen' ?", "Yes");
		Gui.sign("Passw0rd!");
		Gui.answer("User added successfully.", "OK");
		// The field clears once the add is done, and the listener has already seen the refresh by
		// then.
		Gui.waitUntil(() -> name.getText().isEmpty());
		assertEquals(Set.of(true), onEventThread);
		// The new user gets the next id, is not disabled, and holds role AR0004.
		assertEquals(List.of("U000005", "f", "AR0004"),
				PersistenceManager.getReference().getValue("Users", "lchen", "GET_USERID_DISABLE_ROLEID", "CORP"));
		Gui.click(addUser, "Close");
		Gui.waitClosed(addUser);
		// After the add dialog closes, the main users table shows five rows.
		Gui.waitUntil(() -> usersTable(usersAndRoles).getRowCount() == 5);
		assertEquals("[U000001|Add User|lchen]", Database.usersLog());
	}

	@Test
	void refusesAnAmbiguousNameAndAUserAlreadyPresent() {
		Dialog addUser = openAddUser(openUsersAndRoles());
		JTextField name = Gui.onEdt(() -> Gui.find(addUser, JTextField.class, f -> true));
		Gui.type(name, "john");
		Gui.click(addUser, "Add User");
		Gui.answer("Are you sure you want to add user 'john' ?", "Yes");
		// The ambiguity is caught before the signature, so no password is asked.
		Gui.answer("No single domain user matches this name.", "OK");

		Gui.type(name, "CORP\\jsmith");
		Gui.click(addUser, "Add User");
		Gui.answer("Are you sure you want to add user 'CORP\\jsmith' ?", "Yes");
		Gui.sign("Passw0rd!");
		// The existing user is only caught after signing, and the user count stays at four.
		Gui.answer("The user already exists.", "OK");
		assertEquals(4, Database.jdbc().queryForObject("SELECT count(*) FROM users", Integer.class));
	}
}
