/*
 * Lets a user view and change which privileges each role holds, create roles and delete
 * non-default roles, all through PersistenceManager lookups under the "Users" key. Each role is a
 * tab in an Outlook-style tabbed pane. Selecting a tab loads that role's privilege names into the
 * selected list and every other known privilege into the remaining list, and Select and Deselect
 * move names between the two lists. Edits live only in the two list models until Save writes the
 * role's privilege ids back. The enabled state of Reset serves as the unsaved-changes flag, so
 * leaving a tab with edits asks whether to save, discard or stay. The constructor only builds the
 * widgets; refreshData must run to load the roles and fill the tabs, and it runs again after a
 * role is added or deleted.
 */
package com.telvizo.auth.user.dialogs;

import com.telvizo.cgh.application.framework.CGHComponent;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.pane.OutlookTabbedPane;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.util.StringUtils;

/**
 * This class provides the users roles configuration user interface
 */
public class UserRolesConfigurationPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Filled by loadDatafromDatabase: every role name (one tab per entry), the default role names
     * that keep the Delete button disabled, and every privilege name, which is the set the
     * remaining list is computed from. They stay null until the first load, so refreshData must
     * run before a tab change or a delete reads blockedRoles.
     */
    private ArrayList<String> allRoles, blockedRoles, totalListofPrivilegeNames;

    /**
     * Set while the code itself adds or selects tabs, so the tab change listener returns at once
     * instead of prompting about unsaved edits or reloading the lists mid-update.
     */
    private boolean muteListeners = false;

    /**
     * Holds one tab per role, titled with the role name; the listener and refreshData read the tab
     * titles, not allRoles, to choose currentRole.
     */
    private OutlookTabbedPane olTabbedPane;

    /**
     * currentRole names the role whose privileges are shown and is the target of save, delete and
     * reset; it stays empty until refreshData selects a tab. privInDBForRole keeps the privilege
     * names last loaded from the database for that role.
     */
    private String currentRole = "", privInDBForRole[];

    /**
     * setPrivilegeModel holds the privileges assigned to currentRole, including unsaved moves, and
     * remainingPrivilegeModel holds the other privilege names; each move adds to one model and
     * removes from the other, which keeps them disjoint.
     */
    private DefaultListModel<String> setPrivilegeModel, remainingPrivilegeModel;

    /**
     * Each list shows one of the models above, and its selection decides what Select or Deselect
     * moves.
     */
    private JList<String> setJlist, remainingJlist;

    /**
     * Save and Reset are enabled together whenever there are unsaved moves, and isDirty reads
     * Reset, so any code that saves or discards edits must disable both.
     */
    private JButton btnSaveChanges, btnReset, btnDeleteRole;

    /**
     * Header strip above the lists; recreatePrivilegePanelfor replaces its content with the
     * current role's name.
     */
    private JComponent selectedTabHeader;

    /**
     * Index of the tab last accepted as current; when the user cancels the save prompt, the
     * listener selects this tab again.
     */
    private int previousIndex = 1;

    /**
     * Move buttons start disabled; the tab listener and the list click handlers enable them per
     * role, and refreshData and actionReset disable them again.
     */
    private JButton btnSelect = new JButton("   Select >>  "), btnDeselect = new JButton(" << Deselect ");

    /**
     * Shared description area under the lists; getRoleDescriptionPane fills it with a privilege's
     * description and a titled border, or clears it when given an empty message.
     */
    private JLabel labelDesc = new JLabel();

    /**
     * Constructor for the UI
     */
    public UserRolesConfigurationPanel() {
        /*
         * Call createUI to create
         */
        createUI();
    }

    /**
     * Reloads the three role and privilege lists through PersistenceManager, casting each result
     * to ArrayList without a check.
     */
    private void loadDatafromDatabase() {

        try {
            /*
             * Get all the roles from DB
             */
            allRoles = (ArrayList<String>) PersistenceManager.getReference().getValue("Users", null, "GET_ALL_ROLE_NAMES", null);
            /*
             * Get the default roles from the db; these cannot be deleted
             */
            blockedRoles = (ArrayList<String>) PersistenceManager.getReference()
                                                                 .getValue("Users", null,
                                                                           "GET_DEFAULT_ROLE_NAMES", null);
            /*
             * Get list of all available privileges from the db
             */
            totalListofPrivilegeNames = (ArrayList<String>) PersistenceManager.getReference()
                                                                              .getValue("Users", null,
                                                                                        "GET_ALL_AVAILABLE_PRIVILEGES",
                                                                                        null);
        } catch (CGHException | IncompleteImportException e1) {
            // A failure is only printed, so the fields keep their earlier values, or stay null on
            // the first load, and callers go on using them.
            e1.printStackTrace();
        }
    }

    /**
     * Builds the tab pane, the privilege panel and the button row and wires their listeners; it
     * loads no data, so the pane has no tabs until refreshData.
     */
    private void createUI() {
        // ##### All the components should be layed out here using GridBagLayout()
        // #####
        olTabbedPane = new OutlookTabbedPane();
        olTabbedPane.setChevronVisible(false);
        // Runs on each selection change of the role tabs: it sets the move buttons for the new
        // tab, offers to save edits to the tab being left, and then either loads the new role or
        // returns to the old tab.
        olTabbedPane.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Changes made by the code under muteListeners neither prompt nor reload.
                if (muteListeners) {
                    return;
                }
                // Index -1 means no tab is selected, for example while removeAll in refreshData
                // empties the pane.
                int index = olTabbedPane.getSelectedIndex();
                if (index == -1 || olTabbedPane.getTabCount() <= 0) {
                    return;
                }

                    // Move buttons stay disabled on the tabs titled Lab Director, Cytogeneticist,
                    // Technician and System Admin, and on every tab when the user lacks Modify
                    // Roles; on other tabs they are enabled. On the Cytogeneticist and Technician
                    // tabs the list click handlers can enable them again.
                    if (olTabbedPane.getTitleAt(index).equals("Lab Director")
                            || olTabbedPane.getTitleAt(index).equals("Cytogeneticist")
                            || olTabbedPane.getTitleAt(index).equals("Technician")
                            ||olTabbedPane.getTitleAt(index).equals("System Admin")
                            ||!UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                        btnSelect.setEnabled(false);
                        btnDeselect.setEnabled(false);
                    } else {
                        btnSelect.setEnabled(true);
                        btnDeselect.setEnabled(true);
                    }

                    // Defaults to going ahead; it becomes false only when the user cancels the
                    // save prompt, or has unsaved edits without holding Modify Roles.
                    boolean proceedToNextPanel = true;
                    // Clears the shared description so text about a privilege of the old role does
                    // not linger.
                    getRoleDescriptionPane("", "", true);
                    if (isDirty()) {
                        if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                            // currentRole still names the role being left at this point, so the
                            // prompt and the save act on the edited role; currentRole moves to the
                            // new tab only below. The result is false only on Cancel.
                            proceedToNextPanel = actionSaveChanges(true, true);
                        } else {
                            proceedToNextPanel = false;
                        }
                    }
                    if (proceedToNextPanel) {
                        // Accepts the new tab: records its index for later reverting, makes its
                        // title the current role, lets Delete work only for non-default roles,
                        // reloads both lists from the database and clears the dirty flag.
                        previousIndex = olTabbedPane.getSelectedIndex();
                        currentRole = olTabbedPane.getTitleAt(previousIndex);
                        btnDeleteRole.setEnabled(!blockedRoles.contains(currentRole));
                        recreatePrivilegePanelfor(currentRole);
                        btnSaveChanges.setEnabled(false);
                        btnReset.setEnabled(false);
                    } else {
                        // Cancelled: select the previous tab again with the listener muted, so
                        // that change does not rerun this handler and prompt a second time.
                        muteListeners = true;
                        olTabbedPane.setSelectedIndex(previousIndex);
                        muteListeners = false;
                    }

            }
        });

        // The privilege panel is built before Save, Reset and Delete exist; its listeners read
        // those fields only when they fire, after construction.
        JPanel jpanel = createPrivilegePanel();

        // Sizes come from the main frame's bounds, so CGHUIManager.frame must already be set when
        // this panel is constructed; the width keeps a 40-pixel margin, so a 1240-pixel frame
        // gives 1200.
        Rectangle frameBounds = CGHUIManager.frame.getBounds();
        int width = frameBounds.width - 40;
        int height = frameBounds.height;
        jpanel.setSize(new Dimension(width, height));

        // buttons
        JButton btnNewRole = new JButton("Create New Role");
        btnDeleteRole = new JButton("Delete Role");
        btnSaveChanges = new JButton("Save Changes");
        btnReset = new JButton("Reset");

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(MainMenuTabs.Panel_North_Border);

        buttonPanel.add(btnNewRole);
        buttonPanel.add(btnDeleteRole);
        buttonPanel.add(btnSaveChanges);
        buttonPanel.add(btnReset);

        // Nothing has been edited yet, so the dirty flag, which is Reset's enabled state, starts
        // false.
        btnSaveChanges.setEnabled(false);
        btnReset.setEnabled(false);

        // One listener serves all four buttons and branches on the event source. New Role, Save
        // and Delete each check Modify Roles at click time and show an error dialog instead when
        // it is missing; Reset has no check because it only reloads from the database.
        ActionListener buttonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton source = (JButton) e.getSource();
                if (source.equals(btnNewRole)) {
                    if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                        actionNewRole();
                    } else {
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                                         CGHMessages.getPattern(84069,
                                                                                new Object[] {
                                                                                        "Modify Roles" }),
                                                         CGHMessages.getMessage(81009),
                                                         JOptionPane.ERROR_MESSAGE);
                    }
                } else if (source.equals(btnSaveChanges)) {
                    if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                        // With confirm false, actionSaveChanges goes straight to saving, and its
                        // result is not used here.
                        actionSaveChanges(false, true);
                    } else {
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                                         CGHMessages.getPattern(84069,
                                                                                new Object[] {
                                                                                        "Modify Roles" }),
                                                         CGHMessages.getMessage(81009),
                                                         JOptionPane.ERROR_MESSAGE);
                    }
                } else if (source.equals(btnReset)) {
                    actionReset();
                } else if (source.equals(btnDeleteRole)) {
                    if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                        // currentRole is the role of the selected tab; deleteRole itself refuses
                        // default roles.
                        deleteRole(currentRole);
                    } else {
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                                         CGHMessages.getPattern(84069,
                                                                                new Object[] {
                                                                                        "Modify Roles" }),
                                                         CGHMessages.getMessage(81009),
                                                         JOptionPane.ERROR_MESSAGE);
                    }
                }


            }
        };

        btnNewRole.addActionListener(buttonListener);
        btnSaveChanges.addActionListener(buttonListener);
        btnReset.addActionListener(buttonListener);
        btnDeleteRole.addActionListener(buttonListener);

        // The tabs sit in column 0 and the privilege panel in column 1, sharing extra width by
        // weights 0.1 and 1.0, so the tabs get about one part in eleven. The button row spans both
        // columns with weighty 0, so it keeps its preferred height at the bottom.
        setLayout(new GridBagLayout());
        JScrollPane tabsScrollPane = new JScrollPane(olTabbedPane);
        // The tab column's minimum is a sixth of the margin-reduced width, e.g. 200 pixels for a
        // width of 1200, and 500 pixels high.
        tabsScrollPane.setMinimumSize(new Dimension(width / 6, 500));
        AgilentLafControl.get().setStyle(tabsScrollPane, ":bizlaf:Bordered");
        add(tabsScrollPane, new GridBagConstraints(0, 0, 1, 1, 0.1, 1.0, GridBagConstraints.NORTHWEST,
                                            GridBagConstraints.BOTH, new Insets(15, 5, 0, 2), 0, 0));
        add(jpanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.BOTH, new Insets(15, 2, 0, 2), 0, 0));
        add(buttonPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST,
                                           GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 2), 0, 0));
    }

    /**
     * Builds the right-hand panel: a header, the remaining and selected privilege lists with
     * Select and Deselect between them, and the shared description label. It also creates the list
     * models and lists that the rest of the class edits.
     */
    private JPanel createPrivilegePanel() {

        JPanel jpanel = new JPanel(new GridBagLayout());

        jpanel.setBorder(MainMenuTabs.Panel_Rounded_Border);

        setPrivilegeModel = new DefaultListModel<String>();
        remainingPrivilegeModel = new DefaultListModel<String>();

        remainingJlist = new JList<String>(remainingPrivilegeModel);
        setJlist = new JList<String>(setPrivilegeModel);

        // Leaving either list clears the description, so it only shows while a list has focus.
        setJlist.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                getRoleDescriptionPane("", "", true);
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });

        remainingJlist.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                getRoleDescriptionPane("", "", true);
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });

        // A left click shows the description of the highlighted privilege, and a double click
        // moves it out of the role. The event of a double click is also a left click, so the same
        // call runs the description branch first and then the move.
        setJlist.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    String value = setJlist.getSelectedValue();
                    getRoleDescriptionPane("", value, true);
                    // On the Cytogeneticist and Technician tabs, a click by a user holding Modify
                    // Roles enables the move buttons that the tab listener disabled; on other tabs
                    // the buttons keep the state the tab listener set.
                    if (currentRole.equals("Cytogeneticist") || currentRole.equals("Technician")) {
                        if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                            btnSelect.setEnabled(true);
                            btnDeselect.setEnabled(true);
                        }
                    }
                }
                // A double click moves names only on the Cytogeneticist and Technician tabs and
                // only for a user with Modify Roles; on other tabs it moves nothing.
                if (e.getClickCount() == 2) {
                    super.mouseClicked(e);
                    if (currentRole.equals("Cytogeneticist") || currentRole.equals("Technician")) {
                        if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                            // The description is cleared first because the highlighted privilege
                            // is about to leave this list.
                            getRoleDescriptionPane("", "", true);
                            actionSelectDeselectPrivileges(false);
                        }
                    }
                }
            }

        });

        // Mirror of the handler above for the remaining list; here a double click selects, adding
        // the highlighted names to the role.
        remainingJlist.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    String value = remainingJlist.getSelectedValue();
                    getRoleDescriptionPane("", value, true);
                    if (currentRole.equals("Cytogeneticist") || currentRole.equals("Technician")) {
                        if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                            btnSelect.setEnabled(true);
                            btnDeselect.setEnabled(true);
                        }
                    }
                }
                if (e.getClickCount() == 2) {
                    super.mouseClicked(e);
                    if (currentRole.equals("Cytogeneticist") || currentRole.equals("Technician")) {
                        if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Modify Roles")) {
                            getRoleDescriptionPane("", "", true);
                            actionSelectDeselectPrivileges(true);
                        }
                    }
                }
            }

        });

        // buttons
        btnSelect.setEnabled(false);
        // The tab listener sets these per role once a tab is selected.
        btnDeselect.setEnabled(false);

        // Select moves the highlighted names from the remaining list into the role, and Deselect
        // moves them back; privileges are checked where the buttons are enabled, not here.
        ActionListener buttonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton source = (JButton) e.getSource();
                if (source.equals(btnSelect)) {
                    actionSelectDeselectPrivileges(true);
                } else if (source.equals(btnDeselect)) {
                    actionSelectDeselectPrivileges(false);
                }
            }

        };
        btnSelect.addActionListener(buttonListener);
        btnDeselect.addActionListener(buttonListener);

        // Starts empty; recreatePrivilegePanelfor fills it with the role name on each load.
        selectedTabHeader = new JPanel(new BorderLayout());

        AgilentLafControl.get().setStyle(selectedTabHeader, ":bizlaf:NavigationTitle");

        // Grid: row 0 is the header across four columns, row 1 holds the two captions, rows 2 to 7
        // hold the lists in columns 0 and 2 with the buttons in column 1 at rows 3 and 4, row 9
        // holds an optional spacer and row 10 the description.
        jpanel.add(selectedTabHeader, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                             GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0,
                                                             0));

        jpanel.add(new JLabel("Total List of Privileges:"),
                   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE, new Insets(35, 34, 0, 2), 0, 0));

        jpanel.add(new JLabel("Selected List of Privileges:"),
                   new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE, new Insets(35, 6, 0, 2), 0, 0));

        // The full frame size is used here, without the 40-pixel margin taken in createUI.
        Rectangle frameBounds = CGHUIManager.frame.getBounds();
        int width = frameBounds.width;
        int height = frameBounds.height;

        JScrollPane remainingScrollPane = new JScrollPane(remainingJlist);
        remainingScrollPane.setSize(new Dimension(width, height));

        JScrollPane selectedScrollPane = new JScrollPane(setJlist);
        selectedScrollPane.setSize(new Dimension(width, height));

        // Both lists have weight 1.0 on both axes, so they split extra space evenly and grow with
        // the panel.
        jpanel.add(remainingScrollPane,
                   new GridBagConstraints(0, 2, 1, 6, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.BOTH, new Insets(2, 30, 2, 2), 0, 0));
        // The 50-pixel top inset pushes Select down toward the middle of the lists.
        jpanel.add(btnSelect,
                   new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE, new Insets(50, 8, 2, 8), 0, 0));

        jpanel.add(btnDeselect,
                   new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE, new Insets(2, 8, 4, 8), 0, 0));

        jpanel.add(selectedScrollPane,
                   new GridBagConstraints(2, 2, 1, 6, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.BOTH, new Insets(2, 2, 2, 50), 0, 0));

        // On frames taller than 770 pixels a weighted spacer row adds space between the lists and
        // the description; on shorter frames the description sits right under the lists.
        if (height > 770) {
            jpanel.add(Box.createVerticalStrut(10),
                       new GridBagConstraints(0, 9, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH, new Insets(2, 2, 0, 2), 0, 0));
        }

        // Minimum and maximum are both three fifths of the frame width by 30 pixels, e.g. 768 by
        // 30 on a 1280-pixel frame.
        labelDesc.setMinimumSize(new Dimension(width * 3 / 5, 30));
        labelDesc.setMaximumSize(new Dimension(width * 3 / 5, 30));

        // The 34-pixel insets and internal padding leave room around the description text and its
        // titled border.
        jpanel.add(labelDesc,
                   new GridBagConstraints(0, 10, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.HORIZONTAL, new Insets(35, 34, 34, 34), 34, 34));

        return jpanel;
    }

    /**
     * Refresh the list of roles
     */
    public void refreshData() {
        // Fresh data is loaded before the tabs are rebuilt. Save and Reset are disabled below, so
        // any unsaved moves are dropped.
        loadDatafromDatabase();
        olTabbedPane.removeAll();
        btnSelect.setEnabled(false);
        btnDeselect.setEnabled(false);
        btnSaveChanges.setEnabled(false);
        btnReset.setEnabled(false);
        // Muted while tabs are added and the current role is set, so adding tabs triggers neither
        // save prompts nor list loads.
        muteListeners = true;
        for (String role : allRoles) {
            // Each tab's content is the panel that getRoleDescriptionPane returns for a null
            // message: an empty styled header label.
            olTabbedPane.addTab(role, getRoleDescriptionPane(role, null, false));
        }
        getRoleDescriptionPane("", "", true);
        // Whatever tab the pane selected while tabs were added becomes current, and its lists are
        // loaded once at the end, after unmuting.
        previousIndex = olTabbedPane.getSelectedIndex();
        currentRole = olTabbedPane.getTitleAt(previousIndex);
        btnDeleteRole.setEnabled(!blockedRoles.contains(currentRole));
        muteListeners = false;
        recreatePrivilegePanelfor(currentRole);
    }

    /**
     * Has two uses. With showBorder true and a non-empty message, the message is a privilege name:
     * its description goes into the shared labelDesc under a titled border named after the
     * privilege, and null is returned. Otherwise labelDesc is cleared when the message is null or
     * empty, and a new panel holding an empty styled label is returned. Calls with two empty
     * strings are made only to clear the description and ignore the result.
     */
    private Component getRoleDescriptionPane(String tabTitle, String message, boolean showBorder) {

        JLabel labelDescription = new JLabel();
        AgilentLafControl.get().setStyle(labelDescription, ":bizlaf:ContainerHeader");
        labelDescription.setForeground(Color.black);

        StringBuilder description = new StringBuilder();
        try {
            // The privilege name is compared case-insensitively with a fixed set of names, and a
            // match appends that name's message text; the names differ, so at most one matches. An
            // unknown name leaves the description empty, so the label then shows only the titled
            // border.
            if ((message != null) && !message.isEmpty()) {
                if (message.equalsIgnoreCase("Workflow Submission")) {
                    description.append(CGHMessages.getMessage(84143));
                }
                if (message.equalsIgnoreCase("Import/Export External Data")) {
                    description.append(CGHMessages.getMessage(84129));
                }
                if (message.equalsIgnoreCase("Delete Records/Array Data")) {
                    description.append(CGHMessages.getMessage(84130));
                }
                if (message.equalsIgnoreCase("Delete Entities")) {
                    description.append(CGHMessages.getMessage(84131));
                }
                if (message.equalsIgnoreCase("Change Database Settings")) {
                    description.append(CGHMessages.getMessage(84132));
                }
                if (message.equalsIgnoreCase("Database Backup/Restore")) {
                    description.append(CGHMessages.getMessage(84133));
                }
                if (message.equalsIgnoreCase("Modify Users")) {
                    description.append(CGHMessages.getMessage(84134));
                }
                if (message.equalsIgnoreCase("Modify Roles")) {
                    description.append(CGHMessages.getMessage(84135));
                }
                if (message.equalsIgnoreCase("Change Admin Settings")) {
                    description.append(CGHMessages.getMessage(84136));
                }
                if (message.equalsIgnoreCase("Configure Settings")) {
                    description.append(CGHMessages.getMessage(84137));
                }
                if (message.equalsIgnoreCase("Abort/Delete Workflows")) {
                    description.append(CGHMessages.getMessage(84138));
                }
                if (message.equalsIgnoreCase("Opening of Triage")) {
                    description.append(CGHMessages.getMessage(84139));
                }
                if (message.equalsIgnoreCase("Send to Partners")) {
                    description.append(CGHMessages.getMessage(84140));
                }
                if (message.equalsIgnoreCase("Checkin/Checkout Records")) {
                    description.append(CGHMessages.getMessage(84141));
                }
                if (message.equalsIgnoreCase("Sign Off Records")) {
                    description.append(CGHMessages.getMessage(84142));
                }
                if (message.equalsIgnoreCase("Undo Checkout Records")) {
                    description.append(CGHMessages.getMessage(84342));
                }
            } else {
                // Clearing resets both the text and the border of the shared label, and the method
                // then falls through to build a panel.
                labelDesc.setText("");
                labelDesc.setBorder(BorderFactory.createEmptyBorder());
            }
        } catch (Exception e) {
            // A failed message lookup is only printed; the text collected so far is still shown.
            e.printStackTrace();
        }
        if (showBorder && message != null && !message.isEmpty()) {
            // The HTML body width makes the description wrap at about 500 pixels instead of
            // running on one line.
            labelDesc.setText("<html><body style='width: 500 px'> <b> " + description.toString() + " </html>");
            labelDesc.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK),
                                                                 message));
            return null;
        }
        JLabel labelTitle = new JLabel("<html> &nbsp;&nbsp;" + currentRole + "</html>");
        labelTitle.setVerticalAlignment(SwingConstants.TOP);

        // BorderLayout with 50- and 200-pixel gaps; only the NORTH slot is filled.
        JPanel jpanel = new JPanel(new BorderLayout(50, 200));

        jpanel.add(labelDescription, BorderLayout.NORTH);

        return jpanel;
    }

    /**
     * Rebuilds both lists for a role from the database, dropping any unsaved moves. The header
     * shows currentRole, not the argument, so callers set currentRole first; every caller passes
     * currentRole.
     */
    private void recreatePrivilegePanelfor(String role) {
        // reset privilege lists
        setPrivilegeModel.clear();
        remainingPrivilegeModel.clear();

        selectedTabHeader.removeAll();

        selectedTabHeader.add(new JLabel("<html>Privileges for <b><i>" + currentRole + "</i></b> role</html>"));

        /* Get list of priviliges for the role from db. */
        privInDBForRole = getListofPrivilegesForRole(role);

        /* Add the above list to setPrivilegeModel */
        for (int i = 0; i < privInDBForRole.length; i++) {
            // The role's own privileges keep the order the database returned.
            setPrivilegeModel.addElement(privInDBForRole[i]);
        }

        /*
         * set the other privileges for that role which was not taken from the db to privInRemainingRole
         */
        String privInRemainingRole[] = returnOtherRemainingPrivileges(privInDBForRole);

        /*
         * add the privileges to remainingPrivilegeModel list
         */
        for (int i = 0; i < privInRemainingRole.length; i++) {
            // The remaining names follow the order of the total privilege list.
            remainingPrivilegeModel.addElement(privInRemainingRole[i]);
        }
        // validate lays the panel out again after the header content was replaced.
        validate();
    }

    /**
     * Returns every name in the total privilege list that the role does not hold, in the total
     * list's order, matching exactly and case-sensitively. With total [A, B, C, D] and role [B,
     * D], the result is [A, C].
     */
    private String[] returnOtherRemainingPrivileges(String privInDBForRole[]) {

        /*
         * Convert privInDBForRole array to arraylist
         */
        List<String> privInDBList = Arrays.asList(privInDBForRole);
        ArrayList<String> remainingPrivileges = new ArrayList<String>();
        for (int i = 0; i < totalListofPrivilegeNames.size(); i++) {
            if (!privInDBList.contains(totalListofPrivilegeNames.get(i))) {
                remainingPrivileges.add(totalListofPrivilegeNames.get(i));
            }
        }

        return remainingPrivileges.toArray(new String[] {});
    }

    /**
     * Resolves a role's privilege names in three lookups: role name to role id, role id to its
     * privilege ids, then one lookup per id for its name. Any exception is printed and the names
     * gathered so far are returned, so a failure gives a partial or empty list instead of an
     * error.
     */
    private String[] getListofPrivilegesForRole(String roleName) {
        ArrayList<String> listofPrivileges = new ArrayList<String>();

        try {
            /* Get the roleId for roleName */
            String roleId = (String) PersistenceManager.getReference()
                                                       .getValue("Users", roleName, "GET_ROLE_ID_FROM_ROLE_NAME",
                                                                 null);

            List<String> listofPrivilegeIds = (List<String>) PersistenceManager.getReference()
                                                                             .getValue("Users", roleId,
                                                                                       "GET_PRIVILEGE_IDS_FOR_ROLE_IDS",
                                                                                       null);

            // One database call per privilege id.
            for (String id : listofPrivilegeIds) {

                String privilegeName = (String) PersistenceManager.getReference()
                                                                  .getValue("Users", id,
                                                                            "GET_PRIVILEGE_NAMES_FOR_PRIVILEGE_IDS",
                                                                            null);
                listofPrivileges.add(privilegeName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listofPrivileges.toArray(new String[] {});
    }

    /**
     * reset the priviliges for a role to the defaults as in db
     */
    public void actionReset() {
        /* Inactivate reset and save button */
        btnSaveChanges.setEnabled(false);
        // Discards unsaved moves without asking: disabling Save and Reset clears the dirty flag,
        // the move buttons are disabled until a tab change or click enables them, and both lists
        // are reloaded from the database.
        btnReset.setEnabled(false);
        btnSelect.setEnabled(false);
        btnDeselect.setEnabled(false);
        getRoleDescriptionPane("", "", true);
        recreatePrivilegePanelfor(currentRole);
    }

    /**
     * Save changes done for privileges for a role
     */
    public boolean actionSaveChanges(boolean confirm, boolean saveChangesFlag) {
        // Returns whether the caller may go on. It is true after a save or a discard, and false
        // only when the confirmation is cancelled. A failed save is only printed and still returns
        // true.
        if (confirm) {
            // The question names currentRole, which during a tab change is still the role being
            // left.
            int result = CGHComponent.displayUnsavedStateMessage("Do you want to save the changes made for role "
                                                                 + currentRole + "?",
                                                                 "Unsaved Changes");

            // No discards the edits: disabling the buttons clears isDirty, and returning
            // true lets the tab change go ahead without saving. Cancel blocks it; any other
            // result falls through to the save.
            if (JOptionPane.NO_OPTION == result) {
                btnSaveChanges.setEnabled(false);
                btnReset.setEnabled(false);
                return true;
            } else if (JOptionPane.CANCEL_OPTION == result) {
                return false;
            }
        }
        /* Inactivate reset and save button */
        btnSaveChanges.setEnabled(false);
        // Disabled before any write, so the edits count as saved even if a write below fails.
        btnReset.setEnabled(false);
        /* ################################################### */
        /* Collect the privileges to be saved */
        /*
         * From setPrivilegeModel collect all the privileges that needs to be saved for a role
         */
        Object[] setPrivileges = setPrivilegeModel.toArray();
        // Ids are joined as a comma-separated list with a trailing comma, e.g. names that map to
        // P1 and P2 give "P1,P2,", and the substring in the save call cuts the last comma.
        String privilegeIds = "";

        for (Object privilege : setPrivileges) {
            try {
                // Each name is looked up on its own; a failed lookup is printed and that name is
                // left out of the list.
                privilegeIds = privilegeIds.concat((String) PersistenceManager.getReference()
                                                                              .getValue("Users",
                                                                                        privilege.toString(),
                                                                                        "GET_PRIVILEGE_IDS_FOR_PRIVILEGE_NAMES",
                                                                                        null)
                                                   + ",");
            } catch (CGHException | IncompleteImportException e) {
                e.printStackTrace();
            }
        }

        /* Save to database here */
        try {
            // The role id is looked up by name at save time. The writes that follow store the id
            // list, set the role's load-privileges flag and log the save, in that order; a failure
            // at any step is printed and skips the rest, including the success message.
            String roleId = (String) PersistenceManager.getReference()
                                                       .getValue("Users", currentRole, "GET_ROLE_ID_FROM_ROLE_NAME",
                                                                 null);
            PersistenceManager.getReference()
                              .setValue("Users", roleId, "SAVE_PRIVILEGE_IDS_FOR_ROLE_IDS",
                                        privilegeIds.substring(0, privilegeIds.length() - 1), null);
            PersistenceManager.getReference().setValue("Users", roleId, "SET_IS_LOAD_PRIVILEGES_FLAG",
                                                       null, null);
            PersistenceManager.getReference().setValue("Users", currentRole, "UPDATE_USERS_LOGS", "Save role",
                                                       null);
            // Shown only when all three writes returned without an exception.
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                             "Changes saved successfully.",
                                             "Information",
                                             JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Creates a role from a prompted name and gives it the privileges currently in the selected
     * list, including unsaved moves of the shown role, then reloads and selects the last tab.
     */
    private void actionNewRole() {
        String roleName, UIErrorMsg = "";
        // Prompts until the user cancels, which returns null, or enters something other than
        // whitespace; a blank entry shows a warning and asks again.
        while (true) {
            roleName = (String) CGHJOptionPane.showInputDialog(this,
                                                               "<html><b>Enter new role name:</b><br><font face=\"trebuchet\" size=\"2\" color=\"gray\">&nbsp;(Current 'Selected List of Privileges' will be assigned to the new role.)</font></html>",
                                                               "Create new role",
                                                               JOptionPane.QUESTION_MESSAGE);

            if (roleName == null) {
                break; // canceled
            }
            if (roleName.trim().length() != 0) {
                break;
            } else {
                // user left it blank
                UIErrorMsg = "Please provide a role name.";
                CGHJOptionPane.showMessageDialog(this, UIErrorMsg, "Provide role name",
                                                 JOptionPane.WARNING_MESSAGE);
            }
        }

        // Cancel ends here without changes.
        if (roleName == null) {
            return;
        }
        if (roleName.trim().length() != 0) {
            /* remove surrounding whitespace characters */
            roleName = roleName.trim();

            /* Check if the roleName already exists in the list of roles from DB */
            loadDatafromDatabase();
            /* convert the list to uppercase */
            List<String> allRolesCopy = allRoles.stream().map(String::toUpperCase)
                                                .collect(Collectors.toList());

            // Duplicates are checked case-insensitively against a fresh load, so "lab director"
            // clashes with "Lab Director"; the check uses the trimmed name before capitalization.
            if (allRolesCopy.contains(roleName.toUpperCase())) {
                // role name already exists. Give message asking the user to re-enter the name.
                String message = "Role name with the same name already exists.\n" + "Please use a different name.";
                // On a clash the whole prompt starts over through a recursive call, and this call
                // then returns so its rejected name is not used.
                CGHJOptionPane.showMessageDialog(this, message, "Provide role name", JOptionPane.ERROR_MESSAGE);
                actionNewRole();
                return;
            }

            /* Capitalize the first letter for saving */
            roleName = StringUtils.capitalize(roleName);

            /* Inactivate reset and save button */
            btnSaveChanges.setEnabled(false);
            // Save and Reset are disabled, so the shown role's unsaved moves are not saved to it;
            // they go only into the new role.
            btnReset.setEnabled(false);
            /* ################################################### */
            /* Collect the privileges to be saved */
            /*
             * From setPrivilegeModel collect all the privileges that needs to be saved for a role
             */
            Object[] setPrivileges = setPrivilegeModel.toArray();
            // Ids are joined with a trailing comma exactly as in actionSaveChanges.
            String privilegeIds = "";

            for (Object privilege : setPrivileges) {
                try {
                    privilegeIds = privilegeIds.concat((String) PersistenceManager.getReference()
                                                                                  .getValue("Users",
                                                                                            privilege.toString(),
                                                                                            "GET_PRIVILEGE_IDS_FOR_PRIVILEGE_NAMES",
                                                                                            null)
                                                       + ",");
                } catch (CGHException | IncompleteImportException e) {
                    e.printStackTrace();
                }
            }

            /* Save to database here */
            try {
                /* get the highest roleid saved in database */
                String roleIdfromDB = (String) PersistenceManager.getReference().getValue("Users", null,
                                                                                          "GET_MAXIMUM_ROLEID_IN_DB",
                                                                                          null);

                // With no role id in the database, numbering continues from AR090.
                if (roleIdfromDB == null) {
                    roleIdfromDB = "AR090";
                }
                /*
                 * Get max roleid (e.g. AR090) and generate next role id (AR0091)
                 */

                Integer roleNumber = Integer.parseInt(roleIdfromDB.split("AR")[1]);
                // The new id is the maximum plus one, zero-padded to four digits after AR: AR090
                // splits to "090", parses to 90, becomes 91, needs 4 - 2 = 2 zeros and gives
                // AR0091. Numbers of four or more digits get no padding.
                roleNumber = roleNumber + 1;
                int leadingZeros = 4 - roleNumber.toString().length();
                String rolePrefix = "AR";

                for (int i = 0; i < leadingZeros; i++) {
                    rolePrefix = rolePrefix.concat("0");
                }

                roleIdfromDB = rolePrefix + roleNumber.toString();

                // The role is written with its name and the id list in one call, before the tabs
                // are rebuilt.
                PersistenceManager.getReference().setValue("Users", roleIdfromDB, "ADD_NEW_ROLE", roleName,
                                                           privilegeIds.substring(0, privilegeIds.length() - 1));
                // refreshData rebuilds the tabs and clears the dirty flag, so selecting the last
                // tab goes through the unmuted change listener without a save prompt and loads
                // that tab's privileges.
                refreshData();
                olTabbedPane.setSelectedIndex(olTabbedPane.getTabCount() - 1);
                // The log entry is written after the tabs are rebuilt; a failure here still skips
                // the success message.
                PersistenceManager.getReference().setValue("Users", roleName, "UPDATE_USERS_LOGS", "Add new role",
                                                           null);
                getRoleDescriptionPane("", "", true);
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                                 "Role added successfully.",
                                                 "Information",
                                                 JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the highlighted names from one list model to the other: Select moves them from
     * remaining to selected, Deselect the reverse. Moved names are appended at the end of the
     * target list.
     */
    private void actionSelectDeselectPrivileges(boolean isSelect) {
        DefaultListModel<String> remove, add;
        JList<String> listToRemoveFrom;
        if (isSelect) {
            remove = remainingPrivilegeModel;
            add = setPrivilegeModel;
            listToRemoveFrom = remainingJlist;
        } else {
            remove = setPrivilegeModel;
            add = remainingPrivilegeModel;
            listToRemoveFrom = setJlist;
        }

        List<String> l = listToRemoveFrom.getSelectedValuesList();
        // With nothing highlighted nothing moves, and the dirty flag stays as it was.
        if (l == null || l.size() <= 0) {
            return;
        }

        if (!isSelect) {
            // A deselect may not empty the role: if every name in the selected list is
            // highlighted, e.g. 3 of 3, the move is refused with a message, while 2 of 3 is
            // allowed.
            if (l.size() == remove.getSize()) {
                CGHJOptionPane.showMessageDialog(this,
                                                 "Atleast one privilege should be set at all times for a role.");
                return;
            }
        }

        for (String string : l) {
            add.addElement(string);
            remove.removeElement(string);
        }

        // Any move marks the role dirty, even one later undone by moving the name back.
        btnSaveChanges.setEnabled(true);
        btnReset.setEnabled(true);
    }

    /**
     * Deletes the given role after confirmation and reloads the tabs; returns true only when the
     * delete and the reload finish without an exception.
     */
    private boolean deleteRole(String currentRoleLocal) {

        // Default roles are refused without a message; the Delete button is also disabled for
        // them.
        if (blockedRoles.contains(currentRoleLocal)) {
            return false;
        }

        // Prompt the user to confirm the deletion.
        try {
            if (CGHJOptionPane.showConfirmDialog(this,
                                                 "<html>" + "Are you sure you want to delete role " + currentRole
                                                 + " ?<br>" + " Users who have this as the only role will be assigned"
                                                 + " role of Technician.</html>",
                                                 "Confirm Role Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                /* Get the roleId for the current role */
                String roleId = (String) PersistenceManager.getReference()
                                                           .getValue("Users", currentRole, "GET_ROLE_ID_FROM_ROLE_NAME",
                                                                     null);
                // The role's load-privileges flag is set before DELETE_ROLE, which receives the
                // role name as its value.
                PersistenceManager.getReference().setValue("Users", roleId, "SET_IS_LOAD_PRIVILEGES_FLAG",
                                                           null, null);
                PersistenceManager.getReference().setValue("Users", roleId, "DELETE_ROLE", currentRoleLocal, null);
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                                 "Role deleted successfully.",
                                                 "Information",
                                                 JOptionPane.INFORMATION_MESSAGE);
                // refreshData rebuilds the tabs without the deleted role and loads whichever tab
                // the pane selects.
                refreshData();
            } else {
                // Declining the dialog changes nothing.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup or write failure is printed and reported as false; writes done before the
            // failure are not reverted here.
            return false;
        }
        return true;
    }

    /**
     * Unsaved state is read from Reset's enabled state, which each move sets and each save,
     * discard, reset, reload and new role clears.
     */
    public boolean isDirty() {
        return btnReset.isEnabled();
    }

}
