/*
 * Builds the administration window for managing users and roles as two tabs: a users table and a
 * roles panel. createUI builds the tabs, the users table and its buttons and stores them in
 * fields; showDataInDialog, callSaveOnDirty and the tab listener then use those fields, so
 * createUI must run first. The status column drives both how rows are painted and the label of
 * each row's enable/disable button. Adding a user and enabling or disabling one are gated by the
 * "Modify Users" privilege and by preValidationsToAddDisableUser. Disabling also checks for the
 * current user and for the last active administrator, asks for confirmation and an electronic
 * signature, then writes through PersistenceManager and refreshes the table.
 */
package com.telvizo.auth.user.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.UIProperties;
import com.telvizo.cgh.ui.components.dialogs.LabelCellRenderer;
import com.telvizo.cgh.ui.components.dialogs.UsersAndRolesHistoryDialog;
import com.telvizo.cgh.util.AdminMode;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.HeaderRenderer;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.swing.PartialLineBorder;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * This class is responsible for creating the User Management Window.
 */
public class UsersConfigurationDialog extends CGHDialog {
    /**
     * Holds the Users tab at index 0 and the Roles tab at index 1; the change listener relies on
     * that order to pick the workspace key value.
     */
    private JTabbedPane tabbedPane;
    /**
     * Assigned in createUsersTable; its model is always cast to UsersTableModel, so the model must
     * not be replaced.
     */
    private JTable usersTable;
    /**
     * Null until createUI runs; showDataInDialog, callSaveOnDirty and the tab listener dereference
     * it without checks.
     */
    private UserRolesConfigurationPanel rolesPanel = null;

    @Override
    public Dimension getDialogSize() {
        return new Dimension(800, 600);
    }

    @Override
    public String setDialogTitle() {
        return CGHMessages.getMessage(81532);
    }

    @Override
    public void dialogClosing() {}

    /**
     * Restores the workspace panel key saved under LAST_F1_CURRENT_SELECTED_PANEL, undoing the
     * value this dialog set while open.
     */
    @Override
    public void dialogClosed() {
        WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
    }

    /**
     * Returning false keeps the dialog open after a successful action.
     */
    @Override
    public boolean closeOnSuccess() {
        return false;
    }

    @Override
    public void setDataInWorkSpace(WorkSpace workSpace) {}

    /**
     * Reloads both tabs from the data source each time the dialog is shown and marks the Users tab
     * as the current panel, since the dialog opens on tab 0.
     */
    @Override
    public void showDataInDialog(WorkSpace workSpace) {
        setLazyLoading(false);
        ((UsersTableModel) usersTable.getModel()).refreshData();
        rolesPanel.refreshData();
        workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Admin|Sub_ManageUsers");

    }

    /**
     * Pending role edits are saved only when they are dirty and the user holds "Modify Roles"; in
     * every other case the panel is reset, so edits without the privilege are discarded.
     */
    @Override
    public void callSaveOnDirty() {
        if (rolesPanel.isDirty()) {
            if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles"))
                rolesPanel.actionSaveChanges(true, false);
            else
                rolesPanel.actionReset();
        } else {
            rolesPanel.actionReset();
        }
    }

    /**
     * Tabs are added before the change listener is attached, so adding them does not trigger the
     * save/reset logic.
     */
    @Override
    public void createUI(JPanel mainPanel) {
        tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        AgilentLafControl.get().setStyle(tabbedPane, ":agilentlaf:Secondary");
        JPanel usersTabPanel = createUserTab();
        rolesPanel = new UserRolesConfigurationPanel();
        tabbedPane.addTab(CGHMessages.getMessage(81257), null, usersTabPanel);
        // The order of addTab calls sets the indexes 0 and 1 tested in stateChanged.
        tabbedPane.addTab("Roles", null, rolesPanel);

        // Row 0 holds the description box with no vertical weight; row 1 holds the tabs with
        // weight 1 on both axes, so only the tabs grow with the dialog.
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(
                CytoUtil.createDescriptionBoxes(CGHMessages.getMessage(81532), null),
                getConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0));
        mainPanel.add(tabbedPane, getConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        tabbedPane.addChangeListener(new ChangeListener() {

            // Runs on every tab switch in either direction: it refreshes the users table, applies
            // the same save-or-reset rule as callSaveOnDirty to the roles panel, then updates the
            // workspace panel key for the newly selected tab.
            @Override
            public void stateChanged(ChangeEvent e) {
                ((UsersTableModel) usersTable.getModel()).refreshData();
                if (rolesPanel.isDirty()) {
                    if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles"))
                        rolesPanel.actionSaveChanges(true, false);
                    else
                        rolesPanel.actionReset();
                } else {
                    rolesPanel.actionReset();
                }
                if (tabbedPane.getSelectedIndex() == 0) {
                    WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Admin|Sub_ManageUsers");
                } else if (tabbedPane.getSelectedIndex() == 1) {
                    WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Admin|Sub_ManageRoles");
                }
            }
        });
    }

    private JPanel createUserTab() {
        JPanel userTabPanel = new JPanel(new BorderLayout(1, 1));

        // HTML label showing message 81533 followed by the current user's name in green; the
        // leading line break pushes the text down toward the bottom alignment.
        JLabel userLabel = new JLabel("<html><br>" + CGHMessages.getMessage(81533) + " <font color=\"green\">" + CytoUtil.getUserNameForCurrentUser() + "</font></html>");
        userLabel.setHorizontalTextPosition(SwingConstants.LEADING);
        userLabel.setHorizontalAlignment(SwingConstants.LEFT);
        userLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        userLabel.setVerticalAlignment(SwingConstants.BOTTOM);

        // createUsersTable also assigns the field itself; the assignment here stores the same
        // table.
        usersTable = createUsersTable();
        JScrollPane scrollpane = new JScrollPane(usersTable);
        UIProperties.setProperties(scrollpane);
        scrollpane.setBorder(new PartialLineBorder(new Color(202, 200, 203), 1, 9));

        userTabPanel.add(userLabel, BorderLayout.NORTH);
        userTabPanel.add(scrollpane, BorderLayout.CENTER);
        userTabPanel.add(createUserTabButtons(), BorderLayout.SOUTH);

        return userTabPanel;
    }

    /**
     * All three buttons share one listener, which tells them apart by comparing the event source
     * with each final button reference.
     */
    private JPanel createUserTabButtons() {
        ImageIcon addIcon = new ImageIcon(ImageResource.class.getResource("jideIcons/BusinessUserMale2+Spark-16x16.png"));
        final JButton btnAddUser = new JButton(CGHMessages.getMessage(80214), addIcon);
        btnAddUser.setMnemonic(KeyEvent.VK_N);
        final JButton btnConnectedUser = new JButton(CGHMessages.getMessage(81380));
        btnConnectedUser.setMnemonic(KeyEvent.VK_C);
        final JButton btnAuditUser = new JButton("Log History");
        btnAuditUser.setMnemonic(KeyEvent.VK_L);

        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                if (btn.equals(btnAddUser)) {
                    // Environment checks run before the privilege check, so a user without the
                    // privilege may first see a validation error.
                    if (!preValidationsToAddDisableUser()){
                        return;
                    }
                    if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Users")) {
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                CGHMessages.getPattern(84069, new Object[] { "Modify Users" }), CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    try {
                        // The button is disabled while the add dialog's display call runs and
                        // re-enabled in finally, even if display throws.
                        btnAddUser.setEnabled(false);
                        UsersAddDialog usersAddDialog = new UsersAddDialog();
                        // The table is refreshed only when display returns normally; on an
                        // exception the trace is printed and the table keeps its old rows.
                        usersAddDialog.display();
                        ((UsersTableModel) usersTable.getModel()).refreshData();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    } finally {
                        btnAddUser.setEnabled(true);
                    }
                } else if (btn.equals(btnConnectedUser)) {
                    if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Users")) {
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                CGHMessages.getPattern(84069, new Object[] { "Modify Users" }), CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    try {
                        // Same disable-during-display pattern as the add button, guarded only by
                        // the "Modify Users" privilege.
                        btnConnectedUser.setEnabled(false);
                        ShowConnectedUsersInfoDialog connectedUsersInfoDialog = new ShowConnectedUsersInfoDialog();
                        connectedUsersInfoDialog.display();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    } finally {
                        btnConnectedUser.setEnabled(true);
                    }
                } else if (btn.equals(btnAuditUser)) {
                    // The history dialog opens without the privilege check or environment
                    // validation used by the other two buttons.
                    UsersAndRolesHistoryDialog dlg = new UsersAndRolesHistoryDialog();
                    try {
                        dlg.display();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
        };
        btnAddUser.addActionListener(actionListener);
        btnConnectedUser.addActionListener(actionListener);
        btnAuditUser.addActionListener(actionListener);

        JPanel userTabButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 3));
        userTabButtonsPanel.add(btnAddUser);
        userTabButtonsPanel.add(btnConnectedUser);
        userTabButtonsPanel.add(btnAuditUser);
        userTabButtonsPanel.setBorder(MainMenuTabs.Panel_North_Border);
        return userTabButtonsPanel;
    }

    /**
     * Column indexes 0 to 4 are fixed here: 3 is the status column read by both button classes and
     * the status renderer, and 4 is the action column with the button editor.
     */
    private JTable createUsersTable() {
        UsersTableModel model = new UsersTableModel();
        usersTable = new JTable(model);
        usersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        usersTable.setRowHeight(30);
        // Column reordering is turned off because the renderers and editor read the status with
        // table.getValueAt(row, 3), which uses view column positions.
        usersTable.getTableHeader().setReorderingAllowed(false);

        TableColumnModel columnModel = usersTable.getColumnModel();
        // For columns 0 to 3 the editor is null, so the table falls back to its default editor for
        // those columns.
        tableColumnModifier(columnModel, 0, model.getColumnName(0), new LabelCellRenderer(), null, 30, 50);
        tableColumnModifier(columnModel, 1, model.getColumnName(1), new LabelCellRenderer(), null, 250, 300);
        tableColumnModifier(columnModel, 2, model.getColumnName(2), new LabelCellRenderer(), null, 160, 370);
        tableColumnModifier(columnModel, 3, model.getColumnName(3), new StatusCellRenderer(), null, 120, 100);
        // Only column 4 gets a real editor, which turns clicks on its buttons into actions.
        tableColumnModifier(columnModel, 4, model.getColumnName(4), new JTableButtonRenderer(), new JTableButtonEditor(usersTable), 200, 250);

        return usersTable;
    }

    /**
     * min is always applied as the minimum width, but max is applied only when the header text
     * matches message 80473 or 81250 ignoring case; for any other header the max argument has no
     * effect.
     */
    private void tableColumnModifier(TableColumnModel columnModel, int index, String headerText, TableCellRenderer cellRenderer, TableCellEditor cellEditor, int min, int max) {
        columnModel.getColumn(index).setHeaderValue(headerText);
        columnModel.getColumn(index).setHeaderRenderer(new HeaderRenderer());
        columnModel.getColumn(index).setCellRenderer(cellRenderer);
        columnModel.getColumn(index).setCellEditor(cellEditor);
        columnModel.getColumn(index).setMinWidth(min);
        if (CGHMessages.getMessage(80473).equalsIgnoreCase(headerText) || CGHMessages.getMessage(81250).equalsIgnoreCase(headerText)) {
            columnModel.getColumn(index).setMaxWidth(max);
        }
    }

    /**
     * Returns true only when the user id is found, the user answers Yes and both persistence
     * writes succeed; an unknown name, a No answer or any exception gives false.
     */
    private boolean actionDisableUser(String userName, boolean enable) {
        try {
            PersistenceManager persistentManager = PersistenceManager.getReference();
            String userId = (String) persistentManager.getValue("Users", userName, "GET_USERID_FROM_USERNAME", null);
            if (userId == null) {
                return false; // No such user
            }
            // The prompt word is "disable" when the flag is true and "enable" when it is false;
            // the same word starts the log text written below.
            String desc = (enable ? "disable" : "enable");
            int option = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(), "Are you sure you want to " + desc + " user " + userName + " ?", "Disable User",
                    CGHJOptionPane.YES_NO_OPTION);
            if (option != CGHJOptionPane.YES_OPTION) {
                return false;
            }
            try {
                // The flag is written under the "ENABLE_LAST_ADMIN" key first; if this or the log
                // write throws, the method returns false before the storage permission step.
                persistentManager.setValue("Users", userId, "ENABLE_LAST_ADMIN", enable, null);
                persistentManager.setValue("Users", desc + " " + userName, "UPDATE_USERS_LOGS", "User Status", null);
            } catch (Exception exp) {
                exp.printStackTrace();
                return false;
            }
            // Storage permission is granted or revoked for the domain user name looked up from the
            // id, using the inverse of the flag.
            String domainPath = CGHUtil.getUserNameForPersonId(userId);
            CGHUtil.grantPermissionToAccessCommonStorage(domainPath, CGHUtil.getCommonStoragePathLocal(), !enable, false);
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * Each check shows its own error box and returns false, so the caller only has to stop; the
     * DISABLE_USER_VALIDATIONS property skips every check and returns true.
     */
    public boolean preValidationsToAddDisableUser() {

        if (CGHUtil.getProperty("DISABLE_USER_VALIDATIONS",false)) {
            return true;
        }
        Properties dbProps = new Properties();
        // If reading the file fails, the trace is printed and dbProps stays empty, so the host
        // lookup below receives null.
        try (FileInputStream inStream =new FileInputStream("config/DBConfig.properties")){
           
            dbProps.load(inStream);
            
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // Add and disable are refused when the client is not on the same machine as the configured
        // database host.
        boolean isClientServerSameMachine = CytoUtil.isClientServerOnSameMachine((String) dbProps.get("database.hostname"));
        if (!isClientServerSameMachine) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(84290), CGHMessages.getMessage(2005), CGHJOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (isClientServerSameMachine) {
            // Next the process must be running with administrator rights, and last authentication
            // bypass must be off.
            AdminMode adminMode = new AdminMode();
            if (!adminMode.isRunningAsAdmin()) {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(84291), CGHMessages.getMessage(2005), CGHJOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        if (AbstractPersistenceType.getInstance().byPass_Authentication()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    "Please remove authentication bypass before adding user.", CGHMessages.getMessage(2005), CGHJOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;

    }

    /**
     * Colors the status cell: a row whose model status equals message 81534 is always light gray
     * with black text, even when selected; other rows alternate white and colored when unselected
     * and use white text when selected.
     */
    public static class StatusCellRenderer extends LabelCellRenderer {
        private static final long serialVersionUID = -3366394158392540599L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // The superclass is expected to return a JLabel; the cast fails otherwise.
            JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Deactivated user in Color of light black
            String status = ((UsersTableModel) table.getModel()).getData().get(row)[3];
            // The status is read from the model's row array at position 3 using the row index
            // passed to the renderer.
            if (status.equals(CGHMessages.getMessage(81534))) { // Deactivated user
                // in Color of light
                // black
                comp.setBackground(Color.LIGHT_GRAY);
                comp.setForeground(Color.black);
            } else {
                if (!isSelected) {
                    comp.setBackground((row % 2 == 0) ? Color.WHITE : MainMenuTabs.Table_Row_Colored);
                }
                comp.setForeground(isSelected ? Color.white : Color.black);
            }
            return comp;
        }
    }

    /**
     * One shared panel and button pair is reused for every row, so each call must reset the button
     * text and background for the row being painted.
     */
    public class JTableButtonRenderer implements TableCellRenderer {
        private JPanel defaultPanel;
        private JButton viewEditButton;
        private JButton disableButton;

        public JTableButtonRenderer() {
            defaultPanel = new JPanel(new BorderLayout());
            viewEditButton = new JButton(CGHMessages.getMessage(81634));
            disableButton = new JButton(CGHMessages.getMessage(83716));
            viewEditButton.setPreferredSize(new Dimension(100, 21));
            disableButton.setPreferredSize(new Dimension(90, 21));
            defaultPanel.add(viewEditButton, BorderLayout.BEFORE_LINE_BEGINS);
            defaultPanel.add(disableButton, BorderLayout.AFTER_LINE_ENDS);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Status 81534 switches the second button to "Enable"; any other status, including
            // null, shows the 83716 label.
            String status = (String) table.getValueAt(row, 3);
            if (CGHMessages.getMessage(81534).equals(status)) { // Deactivated user
                disableButton.setText("Enable");
            } else {
                disableButton.setText(CGHMessages.getMessage(83716)); // Enabled user
            }
            if (!isSelected) {
                defaultPanel.setBackground((row % 2 == 0) ? Color.WHITE : MainMenuTabs.Table_Row_Colored);
                defaultPanel.setForeground(Color.white);
            } else {
                defaultPanel.setBackground(table.getSelectionBackground());
            }

            return defaultPanel;
        }
    }

    /**
     * Makes the buttons in the action column clickable: the table installs this panel as the
     * editor on click, the buttons report back through actionPerformed, and editing stops before
     * the action runs.
     */
    class JTableButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private JTable table;
        private JPanel defaultPanel;
        private JButton viewEditButton;
        private JButton disableButton;
        /**
         * With a value of 1 a single click starts editing, so one click reaches the button.
         */
        int clickCountToStart = 1;

        /**
         * Builds the same layout as JTableButtonRenderer so the cell looks unchanged when the
         * editor replaces the renderer; the disable button text is set per row in
         * getTableCellEditorComponent.
         */
        public JTableButtonEditor(JTable table) {
            this.table = table;
            defaultPanel = new JPanel(new BorderLayout());
            viewEditButton = new JButton(CGHMessages.getMessage(81634));
            disableButton = new JButton();
            viewEditButton.setPreferredSize(new Dimension(100, 21));
            disableButton.setPreferredSize(new Dimension(90, 21));
            defaultPanel.add(viewEditButton, BorderLayout.BEFORE_LINE_BEGINS);
            defaultPanel.add(disableButton, BorderLayout.AFTER_LINE_ENDS);
            viewEditButton.addActionListener(this);
            disableButton.addActionListener(this);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Repeats the renderer's status test so the button label matches what was painted;
            // actionPerformed later uses this label to choose the direction.
            String status = (String) table.getValueAt(row, 3);
            if (CGHMessages.getMessage(81534).equals(status)) { // Deactivated user
                disableButton.setText("Enable");
            } else {
                disableButton.setText(CGHMessages.getMessage(83716));
            }
            if (!isSelected) {
                defaultPanel.setBackground((row % 2 == 0) ? Color.WHITE : MainMenuTabs.Table_Row_Colored);
                defaultPanel.setForeground(Color.white);
            } else {
                defaultPanel.setBackground(table.getSelectionBackground());
            }
            return defaultPanel;
        }

        /**
         * The value handed back when editing stops is just the View/Edit button text, not any user
         * data.
         */
        @Override
        public Object getCellEditorValue() {
            return viewEditButton.getText();
        }

        /**
         * Mouse events start editing once the click count reaches clickCountToStart; any non-mouse
         * event, such as a key press, always starts editing.
         */
        @Override
        public boolean isCellEditable(EventObject event) {
            if (event instanceof MouseEvent) {
                return ((MouseEvent) event).getClickCount() >= clickCountToStart;
            }
            return true;
        }

        /**
         * Returning false keeps a click on the buttons from changing the table's row selection.
         */
        @Override
        public boolean shouldSelectCell(EventObject event) {
            return false;
        }

        @Override
        public boolean stopCellEditing() {
            return super.stopCellEditing();
        }

        @Override
        public void cancelCellEditing() {
            super.cancelCellEditing();
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // The editing row is read before stopCellEditing, because once editing stops the table
            // no longer reports the row.
            int row = table.getEditingRow();
            stopCellEditing();
            if (event.getSource().equals(viewEditButton)) {
                if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Users")) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(84069, new Object[] { "Modify Users" }),
                            CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);
                    return;
                }
                try {
                    viewEditButton.setEnabled(false);
                    // The user name for the edit dialog is taken from model column 1.
                    String userName = (String) ((UsersTableModel) usersTable.getModel()).getValueAt(row, 1);
                    UsersEditDialog usersEditDialog = new UsersEditDialog(userName);
                    usersEditDialog.display();
                    ((UsersTableModel) usersTable.getModel()).refreshData();
                } catch (Exception exp) {
                    exp.printStackTrace();
                } finally {
                    viewEditButton.setEnabled(true);
                }
            } else if (event.getSource().equals(disableButton)) {
                // Only the disable branch checks for a missing editing row (-1).
                if (row == -1) {
                    return;
                }
                if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Users")) {
                    String systemRole = "[";
                    // The disable branch reads the user name from the column at
                    // UsersTableModel.ACTION_INDEX, not from column 1.
                    String userName = (String) ((UsersTableModel) usersTable.getModel()).getValueAt(row, UsersTableModel.ACTION_INDEX);
                    String userId = null;
                    if (userName.equals(CytoUtil.getUserNameForCurrentUser().split("\\\\")[1])) {
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Current logged in user cannot be disabled", "Error", CGHJOptionPane.ERROR_MESSAGE);
                        close();
                        return;
                    }
                    try {
                        userId = (String) PersistenceManager.getReference().getValue("Users", userName, "GET_USERID_FROM_USERNAME", null);
                    } catch (CGHException e) {
                        e.printStackTrace();
                    } catch (IncompleteImportException e) {
                        e.printStackTrace();
                    }
                    // Both lookups print and swallow persistence errors, so userId or roleIdList
                    // may be null afterwards; a null role list is replaced by one empty id.
                    List<String> roleIdList = null;
                    try {
                        roleIdList = (List<String>) PersistenceManager.getReference().getValue("Users", userId, "GET_ROLEID_FROM_USERID", null);
                    } catch (CGHException e) {
                        e.printStackTrace();
                    } catch (IncompleteImportException e) {
                        e.printStackTrace();
                    }
                    if (roleIdList == null) {
                        roleIdList = new ArrayList<String>();
                        roleIdList.add("");
                    }
                    // Builds a bracketed label of role names: AR0004, AR0003 and AR0002 map to
                    // their names and any other id, including the empty one, to "System Admin".
                    for (String roleId : roleIdList) {
                        if (roleId.equals("AR0004")) {
                            systemRole = systemRole + "Technician,";
                        } else if (roleId.equals("AR0003")) {
                            systemRole = systemRole + "Cytogeneticist,";
                        } else if (roleId.equals("AR0002")) {
                            systemRole = systemRole + "Lab Director,";
                        } else {
                            systemRole = systemRole + "System Admin,";
                        }
                    }
                    // Drops the trailing comma, e.g. roles [AR0003, AR0002] give
                    // "[Cytogeneticist,Lab Director," and then "[Cytogeneticist,Lab Director]".
                    systemRole = systemRole.substring(0, systemRole.length() - 1) + "]";

                    // A user holding role AR0001 may be disabled only if the count query reports
                    // at least one other administrator.
                    boolean isAdminRolePresent = false;
                    for (String roleid : roleIdList) {
                        
                        if (roleid.equals("AR0001")) {
                            isAdminRolePresent = true;
                            break;
                        }
                    }
                    // If the count query throws, the exception is printed and the count stays 0,
                    // but the 0 check is skipped, so the flow continues.
                    int otherActiveAdminCount = 0;
                    try {
                        if (isAdminRolePresent) {
                            otherActiveAdminCount = (int) PersistenceManager.getReference().getValue("Users", userId, "GET_ADMIN_USERS_COUNT", null);
                            if (otherActiveAdminCount == 0) {
                                CGHJOptionPane
                                        .showMessageDialog(CGHUIManager.getParentComponent(),
                                                "You cannot disable this user as this user is the only active system administrator of the application", "Error",
                                                CGHJOptionPane.ERROR_MESSAGE);
                                close();
                                return;
                            }
                        }
                    } catch (CGHException e) {
                        e.printStackTrace();
                    } catch (IncompleteImportException e) {
                        e.printStackTrace();
                    }
                    
                    // Environment checks run after the user-specific checks and before any
                    // confirmation prompt.
                    if (!preValidationsToAddDisableUser()){
                        return;
                    }
                    CytoUtil.logRunningWaitingWorkflows();
                    // The lower-cased button label fills the pattern of message 84295, so the
                    // question reads "disable" or "enable" to match the row.
                    final String buttonText = disableButton.getText().toLowerCase();
                    final String questionMessage = CGHMessages.getPattern(84295, new String[] { buttonText });
                    final String title = CGHMessages.getMessage(84297);
                    final int option = CGHJOptionPane.showOptionDialog(CGHUIManager.getParentComponent(), questionMessage, title, CGHJOptionPane.YES_NO_OPTION,
                            CGHJOptionPane.WARNING_MESSAGE, null, null, null);
                    if (option == CGHJOptionPane.NO_OPTION || option == CGHJOptionPane.CLOSED_OPTION) {
                        return;
                    }
                    // The electronic signature check receives the button label; a false result
                    // stops the action with no change.
                    if (!CGHUtil.isValidElectronicSignature(disableButton.getText())) {
                        return;
                    }
                    // The button is disabled around the write and refresh; unlike the add flow, it
                    // is not re-enabled in a finally block.
                    disableButton.setEnabled(false);
                    // The user name is read again from the same row after the dialogs before it is
                    // passed on.
                    userName = (String) ((UsersTableModel) usersTable.getModel()).getValueAt(row, UsersTableModel.ACTION_INDEX);
                    // The flag is true when the button shows the 83716 label, which the editor
                    // sets for any status other than 81534; the boolean result is ignored and the
                    // table is refreshed regardless.
                    actionDisableUser(userName, disableButton.getText().equals(CGHMessages.getMessage(83716)));
                    ((UsersTableModel) usersTable.getModel()).refreshData();
                    disableButton.setEnabled(true);

                } else {
                    // Without "Modify Users" the same privilege error as elsewhere is shown and
                    // nothing changes.
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                            CGHMessages.getPattern(84069, new Object[] { "Modify Users" }), CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);
                    return;
                }

            }
        }
    }

}
