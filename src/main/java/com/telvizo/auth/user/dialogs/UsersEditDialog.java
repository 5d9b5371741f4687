/*
 * Loads one existing user, given as "DOMAIN \ user", and lets an administrator change the user's
 * enabled state and assigned roles. createUI runs first: it reads the user ID, disable flag and
 * role IDs, builds the enable check box, and fills two role lists through populateModels, which
 * relies on the roleIDs that createUI has just stored. Double-clicks and the four arrow buttons
 * move names between the lists through moveDataInListModels, which turns Save on.
 * actionSaveChanges turns role names back into IDs, checks the only-administrator rule and the
 * electronic signature, then writes, logs and refreshes privileges when the edited user is the
 * current one. showDataInDialog and dialogClosed save and restore the workspace's selected-panel
 * key around the dialog's lifetime.
 */
package com.telvizo.auth.user.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.AdminMode;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Keeps state shared between the UI handlers and the save routine: the looked-up user ID and role
 * IDs, both list models, the Save button and the pending-status flag.
 */
public class UsersEditDialog extends CGHDialog{
	/**
	 * Display name as passed in, in the "DOMAIN \ user" form, which both createUI and the check
	 * box listener split.
	 */
	private String userName2Edit;
	private JCheckBox userEnableCheckBox;
	private JButton saveButton;
	private DefaultListModel<String> availableModel, assignedModel;
	private JList<String> availableJList, assignedJList;
	/**
	 * Set in createUI from the lookup; populateModels and actionSaveChanges read these, so they
	 * are meaningful only after createUI has run.
	 */
	private String userID;
	private String roleIDs;
	/**
	 * Flips on each confirmed check box change, so two confirmed toggles bring it back to false;
	 * actionSaveChanges logs a status change only while it is true.
	 */
	private boolean isUserEnableCheckBoxChange =  false;
	/**
	 * When this property is true, the admin-mode requirement in the check box listener and the
	 * same-machine check in createUI are both skipped.
	 */
	private boolean isDisableUserValidations = CGHUtil.getProperty("DISABLE_USER_VALIDATIONS", false);
	
	public UsersEditDialog(String userName2Edit) {
		this.userName2Edit=userName2Edit;
	}

	@Override
	public Dimension getDialogSize() {
		
		return new Dimension(600, 440);
	}

	@Override
	public String setDialogTitle() {
	
		return CGHMessages.getMessage(81565);
	}

	@Override
	public void createUI(JPanel pnlContainer) {
	    JLabel lblUserName= new JLabel(CGHMessages.getMessage(81378)+" : ");
		JTextField txtUserName=new JTextField(userName2Edit);
		txtUserName.setEditable(false);
		txtUserName.setPreferredSize(new Dimension(350, 25));
		userEnableCheckBox= new JCheckBox("User "+CGHMessages.getMessage(80224)+": ");
		
		userEnableCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
		
		try {
			
			@SuppressWarnings("unchecked")
			final int DISABLE_INDEX = 1;
			// The name is expected as "DOMAIN \ user"; the regex splits on space, backslash,
			// space, so index 0 is the domain and index 1 the user.
			String[] splitUsernameDomain = userName2Edit.split(" \\\\ ");
			// For "LAB \ JSmith" this yields username "jsmith" and domain "LAB"; the user name is
			// lower-cased and the domain upper-cased for the lookup.
			String username = splitUsernameDomain[1].toLowerCase();
			String domain = splitUsernameDomain[0].toUpperCase();
			//objectList holds user id, disable flag and role ids
			List<Object> objectList = (List<Object>) PersistenceManager.getReference().getValue("Users", username, "GET_USERID_DISABLE_ROLEID", domain);
			
			// The list positions are fixed by the query: 0 is the user ID, 1 is the disable flag,
			// 2 is the comma-separated role IDs.
			userID = (String) objectList.get(0);
			roleIDs = (String) objectList.get(2);
			// A disable flag of "f" gives 1, meaning enabled, and anything else gives 0.
			int isEnabled = ((String)objectList.get(DISABLE_INDEX)).equals("f") ? 1 : 0;

			if(userID!=null) {
				// A user looking at their own record always sees the box ticked and locked, so
				// they cannot disable themselves from here.
				if(CytoUtil.getPersonIdForCurrentUser().equals(userID)) {
					userEnableCheckBox.setSelected(true);
					userEnableCheckBox.setEnabled(false);
				}else if(isEnabled != 0) {
					userEnableCheckBox.setSelected(true);
				}else {
					userEnableCheckBox.setSelected(false);					
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		// By the time this runs, Swing has already toggled the box, so isSelected() shows the
		// requested state, and every refusal path flips it back.
		userEnableCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Only with validations disabled or when running as admin may the status change;
				// otherwise the else branch shows an error and reverts the box.
				if(isDisableUserValidations || new AdminMode().isRunningAsAdmin()) {
					String roleName = "[";
					String userId = null;
					
					try {
						// The user name is only trimmed here and not lower-cased, unlike the
						// lookup in the try block above.
						String[] splitUsernameDomain = userName2Edit.split(" \\\\ ");
						String userName = splitUsernameDomain[1].trim();
						userId = (String) PersistenceManager.getReference().getValue("Users", userName, "GET_USERID_FROM_USERNAME", null);
					} catch (CGHException e1) {
						e1.printStackTrace();
					} catch (IncompleteImportException e1) {
						e1.printStackTrace();
					}

					@SuppressWarnings("unchecked")
					List<String> rolesList = null;
					
					try {
						rolesList = (List<String>) PersistenceManager.getReference().getValue("Users", userId, "GET_ROLEID_FROM_USERID", null);
					} catch (CGHException e) {
						e.printStackTrace();
					} catch (IncompleteImportException e) {
						e.printStackTrace();
					}
					// If the role lookup gives nothing, a single empty entry stands in so the
					// loops below still run once.
					if(rolesList == null) {
						rolesList = new ArrayList<>();
						rolesList.add("");
					}

						// Builds a bracketed label list; any ID other than the three matched here
						// is labelled System Admin.
						for (String userRole : rolesList) {
							if(userRole.equals("AR0004")) {
								roleName = roleName + "Technician,";
							}else if(userRole.equals("AR0003")) {
								roleName = roleName + "Cytogeneticist,";
							}else if(userRole.equals("AR0002")) {
								roleName = roleName + "Lab Director,";
							}else {
								roleName = roleName + "System Admin,";
								
							}						
						}
						// Drops the trailing comma, so the list AR0004, AR0002 gives
						// "[Technician,Lab Director]".
						roleName = roleName.substring(0, roleName.length() - 1);
						roleName = roleName + "]";

					// Prevent disabling the only active system administrator
						boolean isAdminRolePresent = false;
						for (String roleId : rolesList) {
							if(roleId.equals("AR0001")) {
								isAdminRolePresent = true; 
								break;
							}
						}
					
						try {
							// Refuses only when the user holds AR0001 and the count query returns
							// 0; the error also closes the whole dialog.
							if(isAdminRolePresent && ((int) PersistenceManager.getReference().getValue("Users", userId, "GET_ADMIN_USERS_COUNT", null)) == 0) {
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "You cannot disable this user as this user is the "
										+ "only active system administrator of the application", "Error", JOptionPane.ERROR_MESSAGE);
								close();
								return;
							}						
						} catch (CGHException e) {
							e.printStackTrace();
						} catch (IncompleteImportException e) {
							e.printStackTrace();
						}
		
						CytoUtil.logRunningWaitingWorkflows();
						// The confirmation text names the state the box now shows, so unticking
						// asks about "disable".
						String impactStatement = userEnableCheckBox.isSelected() ? "enable" : "disable";
						String [] params = {impactStatement};
						String message = CGHMessages.getPattern(84295, params);
			
						int answer = CGHJOptionPane.showOptionDialog(getDialogInstance(), message,CGHMessages.getMessage(84297), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,null,null,null);
						if(answer != JOptionPane.YES_OPTION) {
							// Answering No or closing the prompt undoes the toggle and leaves the
							// pending flag and Save untouched.
							userEnableCheckBox.setSelected(!userEnableCheckBox.isSelected());
							return;
						}
						// Nothing is written yet; the status is persisted only when
						// actionSaveChanges runs.
						isUserEnableCheckBoxChange = !isUserEnableCheckBoxChange;
						saveButton.setEnabled(true);
				}else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(84291) , CGHMessages.getMessage(84297) + CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
					userEnableCheckBox.setSelected(!userEnableCheckBox.isSelected());
					return;
				}
			}
		});
		// Grid plan: columns 0-1 hold the available list, column 2 the arrow buttons, columns 3-4
		// the assigned list, and row 9 the Save and Close panel.
		pnlContainer.setLayout(new GridBagLayout());
		pnlContainer.add(lblUserName, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		pnlContainer.add(txtUserName, new GridBagConstraints(1, 0, 4, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 50), 0, 0));
		pnlContainer.add(userEnableCheckBox, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		
		// Disable the enable/disable check box when the client is not on the database server machine.
		
		if(!isDisableUserValidations)	{
			// database.hostname is read from config/DBConfig.properties relative to the working
			// directory; the box is locked when this machine is not the database host.
			Properties properties = new Properties();
			try ( FileInputStream fileinput = new FileInputStream("config/DBConfig.properties");){
						properties.load(fileinput);
			} catch ( Exception e ) {e.printStackTrace();}
			
			if(!CytoUtil.isClientServerOnSameMachine((String)properties.get("database.hostname"))){
				userEnableCheckBox.setEnabled(false);				
				JLabel disableInfo= new JLabel(CGHMessages.getMessage(84292));		
				disableInfo.setFont(new Font(lblUserName.getFont().getName(), Font.PLAIN, 12));
				pnlContainer.add(disableInfo, new GridBagConstraints(1, 1, 4, 1, 1, 0, GridBagConstraints.SOUTH,
						GridBagConstraints.HORIZONTAL, new Insets(0, 50, 0, 5), 0, 0));				
			}
		}
		
		
		pnlContainer.add(new JLabel("Available Roles:"), //$NON-NLS-1$
				new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(20, 15, 0, 0), 0, 0));

		pnlContainer.add(new JLabel("Assigned Roles:"), //$NON-NLS-1$
				new GridBagConstraints(3, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(20, 15, 0, 10), 0, 0));

		// The models must exist before populateModels fills them and before the JLists wrap them.
		availableModel = new DefaultListModel<String>();
		assignedModel = new DefaultListModel<String>();
		populateModels();
		availableJList = new JList<String>(availableModel);
		assignedJList = new JList<String>(assignedModel);
		
		// A double-click moves every selected entry, not just the clicked one, to the other list.
		availableJList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				if (event.getClickCount() == 2) { // Double Click
					super.mouseClicked(event);
					List selectedObjects = availableJList.getSelectedValuesList();
					if (selectedObjects != null && selectedObjects.size() > 0) {
						moveDataInListModels(availableModel, assignedModel, selectedObjects);
					}
				}
			}
		});
		
		assignedJList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) { // Double Click
					super.mouseClicked(e);
					List selectedObjects = assignedJList.getSelectedValuesList();
					if (selectedObjects != null && selectedObjects.size() > 0) {
						moveDataInListModels(assignedModel, availableModel, selectedObjects);
					}
				}
			}
		});
		
		final JButton move2Assign = new JButton(" >");
		final JButton move2AssignAll = new JButton(">>");
		final JButton move2Available = new JButton("< ");
		final JButton move2AvailableAll = new JButton("<<");
		// One listener serves all four arrow buttons and tells them apart by event source; the
		// double arrows move every element, taken as a snapshot array first.
		ActionListener buttonActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JButton source = (JButton) event.getSource();
				if (source.equals(move2Assign)) {
					List selectedObjects = availableJList.getSelectedValuesList();
					if (selectedObjects != null && !selectedObjects.isEmpty()) {
						moveDataInListModels(availableModel, assignedModel, selectedObjects);
					}
				} else if (source.equals(move2AssignAll)) {
					Object[] availableObjects = availableModel.toArray();
					if (availableObjects.length > 0) {
						moveDataInListModels(availableModel, assignedModel, Arrays.asList(availableObjects));
					}
				} else if (source.equals(move2Available)) {
					List selectedObjects = assignedJList.getSelectedValuesList();
					if (selectedObjects != null && !selectedObjects.isEmpty()) {
						moveDataInListModels(assignedModel, availableModel, selectedObjects);
					}		
				} else if (source.equals(move2AvailableAll)) {
					Object[] assignedObjects = assignedModel.toArray();
					if (assignedObjects.length > 0) {
						moveDataInListModels(assignedModel, availableModel, Arrays.asList(assignedObjects));
					}
				}
			}
		};
		
		move2Assign.addActionListener(buttonActionListener);
		move2AssignAll.addActionListener(buttonActionListener);
		move2Available.addActionListener(buttonActionListener);
		move2AvailableAll.addActionListener(buttonActionListener);

		JScrollPane availableRolesScrollPane = new JScrollPane(availableJList);
		pnlContainer.add(availableRolesScrollPane, new GridBagConstraints(0, 3, 2, 6, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(3, 10, 0, 5), 0, 0));

		// The first and last arrow buttons carry vertical weight and are anchored south and north,
		// which pushes the four buttons together in the middle of the column.
		pnlContainer.add(move2Assign, new GridBagConstraints(2, 4, 1, 1, 0, 1, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));

		pnlContainer.add(move2AssignAll, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));

		pnlContainer.add(move2Available, new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));

		pnlContainer.add(move2AvailableAll, new GridBagConstraints(2, 7, 1, 1, 0, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));

		JScrollPane assignedRolesScrollPane = new JScrollPane(assignedJList);
		pnlContainer.add(assignedRolesScrollPane, new GridBagConstraints(3, 3, 2, 6, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(3, 10, 0, 10), 0, 0));

		
		pnlContainer.add(createButtonPanel(), new GridBagConstraints(0, 9, 6, 1, 1, 0, GridBagConstraints.SOUTH,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
	}
	
	/**
	 * Lists every role name, then moves the user's assigned ones out of that list, so the same
	 * name never shows in both lists. roleIDs must already be set by createUI.
	 */
	private void populateModels() {
		ArrayList<String> totalRoles;
		try {
			totalRoles = (ArrayList<String>) PersistenceManager.getReference().getValue("Users", null, "GET_ALL_ROLE_NAMES", null);
			
			ArrayList<String> assignedRoles = new ArrayList<>();
			// For roleIDs "AR0002, AR0004" each trimmed ID is looked up by name; remove takes out
			// only the first matching name from the full list.
			String[] rolesIDArray = roleIDs.split(",");
			for(int i=0;i<rolesIDArray.length;i++)
			{
				String rolename=(String)PersistenceManager.getReference().getValue("Users", rolesIDArray[i].trim(), "GET_ROLENAME_FROM_ROLEID", null);
				assignedRoles.add(rolename);
				totalRoles.remove(rolename);
			}
			
			for(int i=0;i< assignedRoles.size();i++){
				assignedModel.addElement(assignedRoles.get(i));
			}
			for(int i=0;i< totalRoles.size();i++){
				availableModel.addElement(totalRoles.get(i));
			}
			
		} catch (CGHException | IncompleteImportException e) {
			e.printStackTrace();		
		}
	}


	/**
	 * Save starts disabled and is turned on only by a role move or a confirmed status change, so
	 * an enabled Save is what marks unsaved edits.
	 */
	private JPanel createButtonPanel() {
		saveButton = new JButton(CGHMessages.getMessage(80221));
		saveButton.setMnemonic('S');
		saveButton.setEnabled(false);
		JButton closeButton= new JButton(CGHMessages.getMessage(80228));
		closeButton.setMnemonic('C');
		ActionListener buttonActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JButton source = (JButton) event.getSource();
				if (source.equals(saveButton)) {
					actionSaveChanges();
				} else if (source.equals(closeButton)) {
					// An enabled Save button marks unsaved changes. Cancel keeps the dialog open.
					// Yes saves and then closes, unless the save failed or was refused.
					if(saveButton.isEnabled()) {
						// Choosing No closes without saving; Yes closes only if actionSaveChanges
						// returned true.
						int answer = CGHJOptionPane.showConfirmDialog(dlg, "Do you want to save changes?", "Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION);
						if(answer == JOptionPane.CANCEL_OPTION) { return;} 
						else if(answer == JOptionPane.YES_OPTION && !actionSaveChanges()) { return;}
					}
					close();
				}
			}
		};
		closeButton.addActionListener(buttonActionListener);
		saveButton.addActionListener(buttonActionListener);
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(saveButton);
		buttonPanel.add(closeButton);
		buttonPanel.setBorder(MainMenuTabs.Panel_North_Border);
		return buttonPanel;
	}
	
	/**
	 * Moves each entry by its string value: removeElement drops the first equal entry in the
	 * source, and the entry is appended to the end of the target.
	 */
	private void moveDataInListModels(DefaultListModel<String> fromModel, DefaultListModel<String> toModel, List<Object> moveObjectsData) {
		for (int index = 0; index < moveObjectsData.size(); index++) {
			String data= moveObjectsData.get(index).toString();
			fromModel.removeElement(data);
			toModel.addElement(data);
			
		}
		// Save is enabled even if the entries were already present, since there is no check for
		// change.
		saveButton.setEnabled(true);
	}
	
	/**
	 * Returns true only when every step finishes; an empty assigned list, the admin guard, a
	 * rejected signature or any exception gives false, which the Close handler uses to stay open.
	 */
	private boolean actionSaveChanges() {
		String allAssignedRolesNew = "";
		String roleDisplayName="[";
		boolean isRoleSaved = true;
		try {
			if(assignedModel.isEmpty()) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),"Please set at least one role to the user.", "Save Changes", JOptionPane.ERROR_MESSAGE);
				isRoleSaved = false;
			} else {
				final Object[] assignedRolesArray = assignedModel.toArray(); 
				
				String roleIDsToSave = "";
				
				//Names of the roles now assigned to the user.
				
				final ArrayList<String> currentUserRoles=new ArrayList<>();
				// Snapshot of the assigned names, stored in the workspace later if the edited user
				// is the current user.
				for (Object assignedRole : assignedModel.toArray()) {
					currentUserRoles.add(String.valueOf(assignedRole));
				}
				
				// The old role IDs come fresh from the store, not from roleIDs, and give both the
				// "before" label and the admin check.
				@SuppressWarnings("unchecked")
				List<String> rolesList = (List<String>) PersistenceManager.getReference().getValue("Users", userID, "GET_ROLEID_FROM_USERID", null);
				for (String userRole : rolesList) {
					if(userRole.equals("AR0004")) {
						roleDisplayName = roleDisplayName + "Technician,";
					}else if(userRole.equals("AR0003")) {
						roleDisplayName = roleDisplayName + "Cytogeneticist,";
					}else if(userRole.equals("AR0002")) {
						roleDisplayName = roleDisplayName + "Lab Director,";
					}else {
						roleDisplayName = roleDisplayName + "System Admin,";
						
					}						
				}
				roleDisplayName = roleDisplayName.substring(0, roleDisplayName.length() - 1);
				roleDisplayName = roleDisplayName + "]";
				
				String roleDisplayNamefinal="";
				if(assignedRolesArray != null && assignedRolesArray.length > 0)
				{
					for (int index = 0; index < assignedRolesArray.length; index++) {
						// Each assigned name maps back to an ID; the IDs are joined with ", " and
						// the last two characters removed, so two roles give "AR0002, AR0004".
						Object roleName = PersistenceManager.getReference().getValue("Users", assignedRolesArray[index].toString(), "GET_ROLE_ID_FROM_ROLE_NAME", null);
						roleIDsToSave = roleIDsToSave + (String)roleName+ ", ";
					}
					
					
					allAssignedRolesNew = roleIDsToSave.substring(0, roleIDsToSave.length() -2);
				}

				// DefaultListModel prints as "[Technician, Lab Director]"; splitting on commas and
				// trimming gives "[Technician,Lab Director]", the same form as roleDisplayName, so
				// the two can be compared.
				String message = assignedModel.toString();
				String[] messagearr = message.split(",");
				
				for (int i=0;i<messagearr.length;i++)
				{
					
					roleDisplayNamefinal=roleDisplayNamefinal + messagearr[i].trim()+",";
					
				}			
				
				roleDisplayNamefinal=roleDisplayNamefinal.substring(0,roleDisplayNamefinal.length() - 1);
										
				
				// Prevent removing the admin role from the only active system administrator
				boolean isAdminRolePresent = false;
				for (String roleId : rolesList) {
					if(roleId.equals("AR0001")) {
						isAdminRolePresent = true; 
						break;
					}
				}
			
				// Blocks the save when the user held AR0001, the count query returns 0, and the
				// new ID list no longer contains AR0001.
				if(isAdminRolePresent && ((int) PersistenceManager.getReference().getValue("Users", userID, "GET_ADMIN_USERS_COUNT", null)) == 0 && !allAssignedRolesNew.contains("AR0001")) {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "You cannot edit this user's role as this user is the "
							+ "only active system administrator of the application", "Error", JOptionPane.ERROR_MESSAGE);
					close();
					return false;
				}
				
				// Nothing has been written before this point, so a rejected signature leaves the
				// stored data unchanged.
				if(!CGHUtil.isValidElectronicSignature(CGHMessages.getMessage(81565))) {
					return false;
				}
				// Role IDs and the disable flag are written together; the disable value is the
				// inverse of the box's ticked state.
				PersistenceManager.getReference().setValue("Users", userID, "SET_ROLEID_DISABLE_FOR_USERID", allAssignedRolesNew, !userEnableCheckBox.isSelected());
				PersistenceManager.getReference().setValue("Users", "true", "SET_IS_LOAD_PRIVILEGES_FLAG_FALSE", userID, null);//update isLoadPrivilegesFlag to true forcefully.
				
			    String username = (String) PersistenceManager.getReference().getValue("Users", userID, "GET_USERNAME_FROM_USERID", null);
			    
				// A role-change log entry is written only when the old and new bracketed label
				// lists differ as strings.
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),"Changes saved successfully." , "Information", JOptionPane.INFORMATION_MESSAGE);
				//log the change
				if(!roleDisplayName.equals(roleDisplayNamefinal)) {
					PersistenceManager.getReference().setValue("Users", (username +" "+roleDisplayName+" "+roleDisplayNamefinal), "UPDATE_USERS_LOGS", "Modify User Role", null);
				}
				
				// The status is logged and common-storage access updated only after a confirmed
				// toggle; the flag is then cleared so a second save does not repeat this.
				if(isUserEnableCheckBoxChange) {
					String impactAction = userEnableCheckBox.isSelected() ? "enable" : "disable";
					PersistenceManager.getReference().setValue("Users", (impactAction +" "+username), "UPDATE_USERS_LOGS", "User Status", null);
					CGHUtil.grantPermissionToAccessCommonStorage(CGHUtil.getUserNameForPersonId(userID), CGHUtil.getCommonStoragePathLocal(), userEnableCheckBox.isSelected(), false);
					isUserEnableCheckBoxChange = !isUserEnableCheckBoxChange;
				}
				// Turning Save off marks the dialog clean, so Close will not prompt again.
				saveButton.setEnabled(false);
				// When editing oneself, the workspace roles, menu bar and privilege list are
				// refreshed at once; the menu update runs between the flag writes of false and
				// true.
				if(CGHUtil.getCurrentUser().equals(userID))
				{
					WorkSpace.getInstance().set(CytoWorkspaceKeys.CURRENT_USERS_ROLES_LIST ,currentUserRoles);					    
				    PersistenceManager.getReference().setValue("Users", "false", "SET_IS_LOAD_PRIVILEGES_FLAG_FALSE",null,null);//update isLoadPrivilegesFlag to false.
				    CGHUIManager.getInstance().getCytoUpdatedMenuBar().updateComponantDependsOnLicenseAndDesignation(true,null);
					PersistenceManager.getReference().setValue("Users", "true", "SET_IS_LOAD_PRIVILEGES_FLAG_FALSE",null,null);//update isLoadPrivilegesFlag to true.
				    //Refresh the priviledges now.    
					UserPrivilegesUtil.refreshPrivilegeList();
				}
			}
		} catch (Exception e) {
		
			// Any failure, including one after part of the data was written, reports false and
			// leaves Save enabled.
			e.printStackTrace();
			isRoleSaved = false;
		}
		return isRoleSaved;
	}

	@Override
	public boolean closeOnSuccess() {
	
		// Returning false means closing happens only through the close() calls in the Close
		// handler and the admin guards.
		return false;
	}

	@Override
	public void dialogClosing() {
	}
	
	@Override
	public void dialogClosed() {
		// Restores the panel key that showDataInDialog saved, so showDataInDialog must have run
		// first.
		WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
	}

	@Override
	public void setDataInWorkSpace(WorkSpace workSpace) {
	}

	@Override
	public void showDataInDialog(WorkSpace workSpace) {
		// Saves the current selected-panel value under the LAST key before overwriting it with
		// this dialog's panel identifier.
		workSpace.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, workSpace.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
		workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Admin|Sub_EditUser");
	}
	
}
