package com.telvizo.auth.user.dialogs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.ui.CGHMessages;

import org.apache.log4j.Logger;

/**
 * The users tab's table: number, "DOMAIN \ login", role names, status and the action buttons.
 * The action column's value is the user's login name; only its editor edits it, and that leaves
 * the row as it is.
 */
public class UsersTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static Logger objLogger = Logger.getLogger(UsersTableModel.class.getName());

	public static final int ACTION_INDEX = 4;

	private static final String[] COLUMN_NAMES = { CGHMessages.getMessage(80473), CGHMessages.getMessage(81378), "Roles",
			"Status", CGHMessages.getMessage(81250) };

	private final List<String[]> data = new ArrayList<String[]>();

	/** Reads every user from the database again. */
	public void refreshData() {
		PersistenceManager pm = PersistenceManager.getReference();
		data.clear();
		try {
			for (Object userId : (List<?>) pm.getValue("Users", null, "GET_ALL_USER_IDS", null)) {
				String[] domainAndLogin = ((String) pm.getValue("Users", userId, "GET_DOMAIN_USERNAME_FROM_UID", null))
						.split("\\\\", 2);
				List<?> user = (List<?>) pm.getValue("Users", domainAndLogin[1], "GET_USERID_DISABLE_ROLEID",
						domainAndLogin[0]);
				List<String> roleNames = new ArrayList<String>();
				for (Object roleId : (List<?>) pm.getValue("Users", userId, "GET_ROLEID_FROM_USERID", null)) {
					roleNames.add((String) pm.getValue("Users", roleId, "GET_ROLENAME_FROM_ROLEID", null));
				}
				String status = "t".equals(user.get(1)) ? CGHMessages.getMessage(81534) : CGHMessages.getMessage(80224);
				data.add(new String[] { String.valueOf(data.size() + 1), domainAndLogin[0] + " \\ " + domainAndLogin[1],
						String.join(", ", roleNames), status, domainAndLogin[1] });
			}
		} catch (Exception e) {
			objLogger.error(e.getMessage());
		}
		fireTableDataChanged();
	}

	/** The rows; the status is at index 3. */
	public List<String[]> getData() {
		return data;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return data.get(row)[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == ACTION_INDEX;
	}
}
