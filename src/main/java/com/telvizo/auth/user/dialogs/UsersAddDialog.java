package com.telvizo.auth.user.dialogs;

import com.telvizo.auth.ldap.LdapUtil;
import com.telvizo.auth.user.domain.DomainUserDetails;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.dialogs.LabelCellRenderer;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.HeaderRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is to add new domain user to the database, after it is confirmed to exist by querying LDAP first.
 *
 */
public class UsersAddDialog extends CGHDialog {

    /** Main Panel Components **/
    private JTextField userNameSearchField;      /** Search field to search for a username */
    private DefaultTableModel userTableModel;    /** Table model for display recommended username (name, login, email) */
    private DomainUserDetails searchedUsers;
    private JLabel lblWarning;                      /** Table warning message when no user details found */


    @Override
    public Dimension getDialogSize() {
        // The dialog opens at 800x600 and can then be resized; the table columns stretch with it.
        dlg.setResizable(true);
        return new Dimension(800, 600);
    }

    @Override
    public String setDialogTitle() {
        return CGHMessages.getMessage(80215);
    }

    @Override
    public void dialogClosing() {}

    @Override
    public void dialogClosed() {
        WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
                WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
    }

    @Override
    public boolean closeOnSuccess() {
        // Returning false keeps the dialog open after a user is added, so the list and search
        // field can be reused.
        return false;
    }

    @Override
    public void setDataInWorkSpace(WorkSpace workspace) {

    }

    /**
     * Show the data in the dialog, which is to populate the table with the domain users found by an empty search.
     */
    @Override
    public void showDataInDialog(WorkSpace workspace) {
        // The dialog opens with the results of an empty search instead of an empty table.
        populateList("");

        // The current F1 panel must be saved before it is overwritten on the next line;
        // dialogClosed puts the saved value back.
        workspace.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, workspace.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
        workspace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Admin|Sub_AddNewUser");
    }


    /**
     * Implement abstract methods in CGHDialog for creating UI
     */
    @Override
    public void createUI(JPanel panel) {
        panel.setLayout(new BorderLayout());

        JPanel topPanel = createUserSearchPanel();
        JTable viewTable = createUserTablePanel();
        JPanel buttonPanel = createButtonPanel();

        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(new JScrollPane(viewTable), BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
    }


    /**
     * Create top panel components (Text search field and Search button).
     *
     * @return Returns created JPanel.
     */
    private JPanel createUserSearchPanel() {
        final JLabel lblUserName = new JLabel(CGHMessages.getMessage(80214));
        userNameSearchField = new JTextField();
        userNameSearchField.setPreferredSize(new Dimension(350, 30));
        lblUserName.setDisplayedMnemonic(KeyEvent.VK_A);
        lblUserName.setLabelFor(userNameSearchField);

        final JButton bttnSearch = new JButton(CGHMessages.getMessage(80254));
        bttnSearch.setMnemonic(KeyEvent.VK_F);

        /** Action listener for Search button */
        bttnSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                String searchName = userNameSearchField.getText().trim();
                // The Search button rejects a blank field, but the key listener below still
                // refreshes the list on every key release, even when the field is blank.
                if (searchName.length() == 0) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(81008), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
                    return;// Do Nothing
                } else {
                    populateList(searchName);
                }
            }
        });

        /** Key listener to populate user list whenever a key is released */
        userNameSearchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent ke) {
                super.keyReleased(ke);
                populateList(userNameSearchField.getText().trim());
            }
        });

        /** Add all components to the panel */
        JPanel panelheader = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelheader.add(lblUserName);
        panelheader.add(userNameSearchField);
        panelheader.add(bttnSearch);

        return panelheader;
    }


    /**
     * It is a panel containing table to display recommended username (name, login, email).
     * It's also actionlistener for clicking table rows and putting the user's info such as username into textField
     *
     * @return Returns created JTable.
     */
    private JTable createUserTablePanel() {
        String[] columnNames = { "No.", "User Name", "Login Name", "Email ID" };
        userTableModel = new DefaultTableModel(columnNames, 0) {
            private static final long serialVersionUID = -1786520698319648172L;

            // All cells are read-only, so a click only selects a row and never starts an edit.
            @Override public boolean isCellEditable(int i, int j) {
                return false;
            }
        };
        final JTable userTable = new JTable(userTableModel);
        userTable.setRowSelectionAllowed(true);
        userTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        userTable.setRowHeight(30);


        TableColumnModel tcm = userTable.getColumnModel();
        int columnIndex = 0;
        // Arguments are evaluated left to right, so each ++columnIndex runs before
        // getColumnName(columnIndex) reads it, and the name matches the column being set. Only column
        // 0 gets the maximum width; see tableColumnModifier.
        tableColumnModifier(tcm, columnIndex, userTable.getColumnName(columnIndex), new LabelCellRenderer(), null, 30, 50);// No
        tableColumnModifier(tcm, ++columnIndex, userTable.getColumnName(columnIndex), new LabelCellRenderer(), null, 240, 250);// User Name
        tableColumnModifier(tcm, ++columnIndex, userTable.getColumnName(columnIndex), new LabelCellRenderer(), null, 240, 250);// Login Name
        tableColumnModifier(tcm, ++columnIndex, userTable.getColumnName(columnIndex), new LabelCellRenderer(), null, 280, 280);// Email ID

        /** Create mouse listener for JTable, clicking a table row puts that user's login name into the search field */
        userTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                super.mouseClicked(me);

                // The selected row index is used directly on searchedUsers. This holds because
                // populateList adds rows in the same order as that list and the table is not
                // sorted. Element 2 is the login name, matching the "Login Name" column.
                // A control-click on the selected row leaves none selected.
                if (userTable.getSelectedRow() >= 0) {
                    String selectedLoginName = searchedUsers.getUserTableDetail().get(userTable.getSelectedRow())[2];
                    userNameSearchField.setText(selectedLoginName);
                }
            }

        });

        return userTable;
    }


    /**
     * Create bottom panel components (Action buttons).
     *
     * @return Returns created JPanel.
     */
    private JPanel createButtonPanel() {

        JPanel actionsPanel = new JPanel(new GridBagLayout());

        final JButton closeButton = new JButton(CGHMessages.getMessage(5009));
        final JButton addUserButton = new JButton(CGHMessages.getMessage(80215));

        addUserButton.setMnemonic(KeyEvent.VK_U);
        closeButton.setMnemonic(KeyEvent.VK_C);

        // Label
        String labelMessage = "<html><font face=\"Arial\" size=\"3\" color=\"red\">&nbsp;" + CGHMessages.getMessage(81571) + ".</font></html>";
        lblWarning = new JLabel(labelMessage);
        lblWarning.setVisible(false);

        // Add the components
        actionsPanel.add(lblWarning, new GridBagConstraints(0, 0, 1, 1, 1.0f, 0.0f, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 0), 0, 0));

        actionsPanel.add(addUserButton, new GridBagConstraints(1, 0, 1, 1, 0.0f, 0.0f, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(3, 2, 3, 2), 0, 0));

        actionsPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 0.0f, 0.0f, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(3, 2, 3, 5), 0, 0));

        /** Action listener for Add User button and Close button */
        ActionListener acListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton source = (JButton) e.getSource();

                // One listener serves both buttons and tells them apart by the event source.
                if (source.equals(closeButton)) {
                    close();
                }
                else if (source.equals(addUserButton)) {
                    actionAddUser();
                }
            }
        };
        addUserButton.addActionListener(acListener);
        closeButton.addActionListener(acListener);

        return actionsPanel;
    }


    /**
     * Column modifier for JTable, to define the render type, size, etc for specified column.
     *
     * @param columnModel    The TableColumnModel defined earlier.
     * @param columnNum        Column number to be modified.
     * @param headerName    Label of the column to be displayed on the table header.
     * @param renderer        Type of cell renderer defined.
     * @param editor        Type of cell editor defined.
     * @param minimumWidth    Minimum width of the column.
     * @param maximumWidth    Maximum width of the column, applied to the first column only.
     */
    private void tableColumnModifier(TableColumnModel columnModel, int columnNum, String headerName,
                                     TableCellRenderer renderer, TableCellEditor editor, int minimumWidth, int maximumWidth) {
        TableColumn column = columnModel.getColumn(columnNum);
        column.setHeaderValue(headerName);
        column.setHeaderRenderer(new HeaderRenderer());
        column.setCellRenderer(renderer);
        column.setCellEditor(editor);
        column.setMinWidth(minimumWidth);
        // The maximum width is applied only to column 0, so the other columns can grow past the
        // maximumWidth passed in.
        if (columnNum == 0) {
            column.setMaxWidth(maximumWidth);
        }
    }


    /**
     * Actionlistener for Add User button.
     * When user clicked confirm, a name without a domain prefix is first checked against LDAP to ensure this user really exists.
     * If confirmed, then a new 'U00000*' userid is given, and login name and domain name are saved to database.
     */
    private void actionAddUser() {
        // The checks, dialogs, LDAP lookup and database writes run on the event thread, after the
        // button click has been handled, as they change the search field and the table.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String searchName = userNameSearchField.getText().trim();
                if (searchName.length() == 0) {
                    CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(81008), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
                    return;
                } else {

                    /** Prompt confirmation message before adding new user */
                    CytoUtil.logRunningWaitingWorkflows();
                    String dialogTitle = CGHMessages.getMessage(81011);
                    String msg = CGHMessages.getMessage(81010);
                    // This only changes the message if its text contains the literal "this user";
                    // otherwise the message is shown unchanged.
                    msg = msg.replace("this user", "user '" + searchName + "' ");
                    int confirmation = CGHJOptionPane.showOptionDialog(getDialogInstance(), msg, dialogTitle,
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
                    // Choosing No or closing the prompt adds nothing.
                    if (confirmation == JOptionPane.YES_OPTION) {
                        String domainName = null;
                        String loginName = null;

                        /** Fetch domain name and login name based on where backslash exist (if any) */
                        if (searchName.contains("\\")) {
                            // The regex "\\\\" matches one backslash, so "DOM\name" gives domain
                            // "DOM" and login "name". The domain is uppercased and the login
                            // lowercased, the same casing used for the lookup and the save.
                            String[] name = searchName.split("\\\\");
                            // "DOM\" names no login.
                            if (name.length < 2 || name[1].trim().isEmpty()) {
                                CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(81008), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            domainName = name[0].toUpperCase().trim();
                            loginName = name[1].toLowerCase().trim();
                        }
                        else {
                            domainName = CGHUtil.getUserDomain();
                            // With no user domain available, an empty domain string is stored
                            // instead of null.
                            domainName = (domainName != null) ? domainName.toUpperCase().trim() : "";
                            String userName = searchName.toLowerCase().trim();

                            // checkUser passes only when LDAP returns exactly one match. It then
                            // writes that match's login name into the search field.
                            if (!checkUser(userName)) {
                                CGHJOptionPane.showMessageDialog(new JPanel(), CGHMessages.getMessage(80261), CGHMessages.getMessage(81009),
                                        JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            // This must stay after checkUser: the field now holds the login name
                            // found in LDAP, not the text that was typed.
                            loginName = userNameSearchField.getText().toLowerCase().trim();
                        }

                        try {
                            // Ask for the user's electronic signature
                            boolean isCheckPassword = CGHUtil.isValidElectronicSignature(CGHMessages.getMessage(80215));

                            // A failed or cancelled signature ends the add quietly, with no
                            // message.
                            if (!isCheckPassword) {
                                return;
                            }

                            /** Check if the user already exist in DB, throw error if exists. */
                            List<String> userIds = (List<String>) PersistenceManager.getReference().getValue("Users",
                                    loginName.toLowerCase(), "GET_USERID_DISABLE_ROLEID", domainName.toUpperCase());
                            // Any existing row for this login and domain blocks the add.
                            if (userIds != null && !userIds.isEmpty()) {
                                CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(80161), CGHMessages.getMessage(81009),
                                        JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            /** Generate new user id here */
                            String lastUserId = (String) PersistenceManager.getReference().getValue("Users", null, "GET_MAXIMUM_USERID_IN_DB", null);
                            if (lastUserId == null) {
                                lastUserId = "U000000";
                            }
                            // The digits after "U" are taken as the last id. For example,
                            // "U000041" gives 41, then 42. An empty table starts from "U000000",
                            // so the first id is "U000001".
                            Integer lastIdNumber = Integer.parseInt(lastUserId.split("U")[1]);
                            Integer nextIdNumber = lastIdNumber + 1;
                            String zeroPadding = "";
                            int userIdLength = nextIdNumber.toString().length();

                            // Zeros are added until the number has six digits. For 42, 6 - 2 = 4
                            // zeros, giving "U000042". A number that already has six or more
                            // digits gets no padding.
                            for (int i = 0; i < (6 - userIdLength); i++) {
                                zeroPadding = zeroPadding.concat("0");
                            }

                            String idToSave = "U" + zeroPadding + nextIdNumber.toString();

                            /** Add new user id, login name and domain name into database */
                            PersistenceManager.getReference().setValue("Users", idToSave, "All", loginName, domainName);

                            CGHJOptionPane.showMessageDialog(new JPanel(), CGHMessages.getMessage(80260), "Add User", JOptionPane.INFORMATION_MESSAGE);

                            // The list is refreshed and the field cleared only after a successful
                            // save, ready for the next add.
                            populateList("");
                            userNameSearchField.setText("");
                            userNameSearchField.requestFocusInWindow();

                            /** Grant permission to access CytoGenomics common storage folder */
                            CGHUtil.grantPermissionToAccessCommonStorage(domainName + File.separator + loginName, CGHUtil
                                    .getCommonStoragePathLocal(), true, false);

                            PersistenceManager.getReference().setValue("Users", loginName, "UPDATE_USERS_LOGS",
                                    "Add User", null);
                        } catch (Exception ex) {
                            // Any failure here, including the id parse or a database error, is
                            // shown, and the steps after the failing one are skipped.
                            ex.printStackTrace();
                            CGHJOptionPane.showMessageDialog(dlg, ex.toString(), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
    }


    /**
     * Get the name passed into LDAP by searching for above name. Data returned from LDAP is added to userTable.
     *
     * @param name the name to search for; a space splits it into two search terms
     */
    protected void populateList(String name) {

        // A space splits the input into two LDAP terms: the text before the first space, and the
        // rest. "first last" gives ("first", "last"). Text without a space is passed as both
        // terms.
        name = name.trim();

        if (name.contains(" ")) {
            searchedUsers = LdapUtil.getDomainUsers(name.substring(0, name.indexOf(' ')).trim(),
                    name.substring(name.indexOf(' '), name.length()).trim());
        } else {
            searchedUsers = LdapUtil.getDomainUsers(name, name);
        }

        // Clear user table if previously data was displayed.
        if (userTableModel.getRowCount() != 0) {
            int rowCount = userTableModel.getRowCount() - 1;
            for (int i = rowCount; i >= 0; i--) {
                userTableModel.removeRow(i);
            }
        }

        // add data to JTable
        for (String[] userDetail : searchedUsers.getUserTableDetail()) {
            userTableModel.addRow(userDetail);
        }

        // show the warning if JTable contains no data
        if (userTableModel.getRowCount() == 0) {
            lblWarning.setVisible(true);
        } else {
            lblWarning.setVisible(false);
        }
        userTableModel.fireTableDataChanged();

    }


    /**
     * Check against LDAP to validate if the user really exists, and put the found login name into the search field.
     *
     * @param name the name to search for
     * @return true if exactly one matching user was found
     */
    private boolean checkUser(String name) {

        // The name is split the same way as in populateList, so both searches send LDAP the same
        // terms.
        name = name.trim();

        DomainUserDetails recommendedUsers = null;

        if (name.contains(" ")) {
            recommendedUsers = LdapUtil.getDomainUsers(name.substring(0, name.indexOf(' ')).trim(),
                    name.substring(name.indexOf(' '), name.length()).trim());
        } else {
            recommendedUsers = LdapUtil.getDomainUsers(name, name);
        }

        // set value of userName automatically
        if (recommendedUsers != null) {
            // Zero matches or several matches both count as not found; the field is left
            // unchanged.
            if ((recommendedUsers.getUserTableDetail().size()) == 1) {
                String[] userDetail = recommendedUsers.getUserTableDetail().get(0);
                if (userDetail != null) {
                    // Side effect: the search field now holds the matched login name, which
                    // actionAddUser reads back.
                    userNameSearchField.setText(userDetail[2]);
                    return true;
                }
            }
        }

        return false;
    }

}
