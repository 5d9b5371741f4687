/*
 * Checks two read-only views opened from the Users and Roles dialog. The first is the
 * connected-users table, filled from a row added through the persistence layer. The second is the
 * users log history, shown newest first. rows flattens a JTable into text and reads it inside
 * Gui.onEdt, so the model is read on the event thread.
 */
package com.telvizo.auth.user.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.sql.Timestamp;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.ScreenTest;

class ConnectedUsersAndHistoryTest extends ScreenTest {

	/**
	 * Cells are joined by | and each row ends with a newline. For example, a two-row table with
	 * cells a,b,c and d,e,f gives "a|b|c\nd|e|f\n".
	 */
	private static String rows(JTable table) {
		return Gui.onEdt(() -> {
			StringBuilder rows = new StringBuilder();
			for (int row = 0; row < table.getRowCount(); row++) {
				for (int column = 0; column < table.getColumnCount(); column++) {
					rows.append(table.getValueAt(row, column)).append(column + 1 < table.getColumnCount() ? "|" : "\n");
				}
			}
			return rows.toString();
		});
	}

	@Test
	void showsTheConnectedUsers() throws Exception {
		Dialog usersAndRoles = openUsersAndRoles();
		Gui.click(usersAndRoles, "Connected Users");
		// With nothing in the connected-users store, the button gives a message instead of a table
		// dialog.
		Gui.answer("No users are connected.", "OK");

		PersistenceManager.getReference().setValue("Users", "LAB-PC", "ADD_CONNECTED_USERS", "CORP\\mjones",
				Timestamp.valueOf("2026-12-01 08:30:00"));
		Gui.click(usersAndRoles, "Connected Users");
		Dialog connected = Gui.dialog("Connected Users");
		JTable table = Gui.onEdt(() -> Gui.find(connected, JTable.class, t -> true));
		// The machine name was stored as LAB-PC but comes back lower case.
		assertEquals("lab-pc|CORP\\mjones|2026-12-01 08:30:00\n", rows(table));
		Gui.click(connected, "Close");
		Gui.waitClosed(connected);
	}

	@Test
	void showsTheUsersLogNewestFirst() throws Exception {
		PersistenceManager.getReference().setValue("Users", "lchen", "UPDATE_USERS_LOGS", "Add User", null);
		// The pause gives the second log entry a later time, so the newest-first order is decided.
		Thread.sleep(10);
		PersistenceManager.getReference().setValue("Users", "disable lchen", "UPDATE_USERS_LOGS", "User Status", null);
		Gui.click(openUsersAndRoles(), "Log History");
		Dialog history = Gui.dialog("Users and Roles Log History");
		String rows = rows(Gui.onEdt(() -> Gui.find(history, JTable.class, t -> true)));
		// The regex drops everything up to the first | on each line. Only the user, action and
		// detail columns are compared.
		assertEquals("CORP\\jsmith|User Status|disable lchen\nCORP\\jsmith|Add User|lchen\n",
				rows.replaceAll("(?m)^[^|]*\\|", ""));
	}
}
