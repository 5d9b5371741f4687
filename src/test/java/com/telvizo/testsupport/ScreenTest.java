package com.telvizo.testsupport;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.telvizo.auth.user.dialogs.UsersConfigurationDialog;
import com.telvizo.auth.user.dialogs.UsersTableModel;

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

	/**
	 * Presses a button of the user's row in the users table (View/Edit, Disable or Enable) with the mouse, as a user
	 * does: only where the table shows the button whole, inside the visible part of its cell and not covered by the other.
	 */
	protected static void pressRowButton(JTable table, int row, String button) {
		Point centre = Gui.onEdt(() -> {
			Rectangle cell = table.getCellRect(row, UsersTableModel.ACTION_INDEX, false);
			Container shown = (Container) table.prepareRenderer(table.getCellRenderer(row, UsersTableModel.ACTION_INDEX), row,
					UsersTableModel.ACTION_INDEX);
			shown.setBounds(cell);
			shown.doLayout();
			JButton pressed = Gui.find(shown, JButton.class, b -> b.getText().equals(button));
			assertNull(Gui.find(shown, JButton.class, b -> b != pressed && b.getBounds().intersects(pressed.getBounds())));
			Rectangle place = pressed.getBounds();
			place.translate(cell.x, cell.y);
			assertTrue(cell.intersection(table.getVisibleRect()).contains(place), button + " is not shown whole at " + place);
			return new Point((int) place.getCenterX(), (int) place.getCenterY());
		});
		Gui.later(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, centre.x,
						centre.y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}
}
