/*
 * Lists the users log in a read-only table inside a modal dialog. CGHDialog.display first calls
 * createUI to build the table and a Close button, then showDataInDialog to fill the rows from the
 * GET_USERS_LOGS read, and then blocks until the dialog closes. Closing changes nothing, because
 * setDataInWorkSpace and both closing hooks are empty.
 */
package com.telvizo.cgh.ui.components.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.UIProperties;

import org.apache.log4j.Logger;

/**
 * The users log, newest first: when, who, what and on what.
 */
public class UsersAndRolesHistoryDialog extends CGHDialog {

	private static Logger objLogger = Logger.getLogger(UsersAndRolesHistoryDialog.class.getName());

	/**
	 * The model has four columns, one for each of the four strings in a log row, and starts with
	 * zero rows. Returning false from isCellEditable makes every cell read-only.
	 */
	private final DefaultTableModel logModel = new DefaultTableModel(new Object[] { "Time", "User", "Action", "Details" },
			0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	@Override
	public Dimension getDialogSize() {
		// display applies this size after pack, so it replaces the packed size.
		return new Dimension(800, 500);
	}

	@Override
	public String setDialogTitle() {
		return "Users and Roles Log History";
	}

	@Override
	public void createUI(JPanel panel) {
		panel.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(new JTable(logModel));
		UIProperties.setProperties(scrollPane);
		panel.add(scrollPane, BorderLayout.CENTER);
		JButton closeButton = new JButton(CGHMessages.getMessage(5009));
		// The button goes through close(), so it runs the same hooks as Escape and the window's X.
		closeButton.addActionListener(e -> close());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.setBorder(MainMenuTabs.Panel_North_Border);
		buttonPanel.add(closeButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	public void showDataInDialog(WorkSpace workSpace) {
		try {
			// Each row is a four-string array, added in the order the query returns. On a failure
			// the error is only logged, and the dialog still opens with whatever rows were already
			// added, possibly none.
			for (Object row : (List<?>) PersistenceManager.getReference().getValue("Users", null, "GET_USERS_LOGS", null)) {
				logModel.addRow((Object[]) row);
			}
		} catch (CGHException | IncompleteImportException e) {
			objLogger.error(e.getMessage());
		}
	}

	@Override
	public void setDataInWorkSpace(WorkSpace workSpace) {
	}

	@Override
	public boolean closeOnSuccess() {
		return false;
	}

	@Override
	public void dialogClosing() {
	}

	@Override
	public void dialogClosed() {
	}
}
