/*
 * Drives the Apply User Settings dialog and checks what it stores. One test copies the settings of
 * the user chosen in the combo box onto a user moved into the assigned list, then checks the
 * stored settings and the users log. The other test checks the two refusals on Save. open shows
 * the dialog through Gui.later, so the test thread stays free to find and drive it.
 */
package com.telvizo.auth.user.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.util.Map;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.ScreenTest;

class ApplyUsersettingsDlgTest extends ScreenTest {

	private static Dialog open() {
		Gui.later(() -> new ApplyUsersettingsDlg().display());
		return Gui.dialog("Apply User Settings");
	}

	/** Selects the user in the list that holds it and presses the arrow button. */
	private static void move(Dialog dialog, String user, String arrow) {
		Gui.selectInList(dialog, user);
		Gui.click(dialog, arrow);
	}

	@Test
	void copiesTheChosenUsersSettingsToTheAssignedUsers() throws Exception {
		Dialog dialog = open();
		// The combo box starts on the first account, and its settings are the ones expected on the
		// target after Save.
		assertEquals("CORP\\jsmith", Gui.onEdt(() -> Gui.find(dialog, JComboBox.class, c -> true).getSelectedItem()));
		move(dialog, "CORP\\bwilson", ">");
		Gui.click(dialog, "Save");
		Gui.answer("Settings applied successfully.", "OK");
		// The target's stored settings must equal the source's two entries exactly.
		assertEquals(Map.of("ZOOM_LEVEL", "3", "DEFAULT_VIEW", "Triage"),
				PersistenceManager.getReference().getValue("Users", "bwilson", "GET_USER_SETTINGS_FOR_USERNAME", null));
		assertEquals("[U000001|Apply User Settings|bwilson]", Database.usersLog());
	}

	@Test
	void needsSettingsAndAnAssignedUser() {
		Dialog dialog = open();
		move(dialog, "CORP\\bwilson", ">");
		// Moving the user back leaves the assigned list empty, and Save refuses that first. The
		// empty-settings refusal only appears once a user is assigned again and the source has
		// been switched.
		move(dialog, "CORP\\bwilson", "<");
		Gui.click(dialog, "Save");
		Gui.answer("Please select at least one user.", "OK");
		Gui.run(() -> Gui.find(dialog, JComboBox.class, c -> true).setSelectedItem("CORP\\mjones"));
		move(dialog, "CORP\\bwilson", ">");
		Gui.click(dialog, "Save");
		Gui.answer("No settings for current user.", "OK");
		// Neither refusal writes a log row.
		assertEquals("[]", Database.usersLog());
	}
}
