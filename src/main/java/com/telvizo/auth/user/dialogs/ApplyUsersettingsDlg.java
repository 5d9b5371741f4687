/*
 * Builds an admin dialog that copies one user's stored settings to other users. createUI loads
 * every user id through PersistenceManager, turns each id into a domain user name for the combo
 * box and the two lists, and populateModels refills the lists whenever the combo selection
 * changes. The move buttons and double-clicks shift names between the available and assigned
 * models through moveDataInListModels, which enables Save. Saving reads the selected user's
 * settings map and writes it to each assigned user. The Close button asks about saving first while
 * Save is still enabled.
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
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.util.UserSettings;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ApplyUsersettingsDlg extends CGHDialog {

	private final String USERS = "Users";
	/**
	 * User ids from GET_ALL_USER_IDS, filled in createUI; populateModels converts them to domain
	 * user names again on every call.
	 */
	private List<String> usersList = new ArrayList<String>();
	private JButton saveButton;
	private DefaultListModel<String> availableModel;
	private DefaultListModel<String> assignedModel;
	private JList<String> availableJList;
	private JList<String> assignedJList;
	/**
	 * Domain user name chosen in the combo box; populateModels leaves it out of the available
	 * list, and actionSaveChanges takes the part after its first backslash as the login whose
	 * settings are copied.
	 */
	private String selectedUser = "";
	
	public Dimension getDialogSize() {
		return new Dimension(800, 440);
	}

	public String setDialogTitle() {
		return CGHMessages.getMessage("Apply User Settings");
	}

	public void dialogClosing() {}
	
	@Override
	public void dialogClosed() {
		// Puts back the panel key that showDataInDialog stored under
		// LAST_F1_CURRENT_SELECTED_PANEL.
		WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
				WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
	}
	
	@Override
	public boolean closeOnSuccess() {
		return false;
	}

	@Override
	public void setDataInWorkSpace(WorkSpace workSpace) {}

	@Override
	public void showDataInDialog(WorkSpace workSpace) {
	    // Remembers the current panel key before replacing it with this dialog's admin entry, so
	    // dialogClosed can restore it.
	    workSpace.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, 
	    		workSpace.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
	    workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Admin|Sub_ApplyUserSettings");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void createUI(JPanel dialogPane) {
		
		try {
			usersList = (List<String>) (PersistenceManager.getReference())
					.getValue(USERS, null, "GET_ALL_USER_IDS", null);
		} catch (CGHException | IncompleteImportException e) {
			// A failed lookup is only printed; usersList then keeps its empty initial list, so the
			// combo box and both lists stay empty.
			e.printStackTrace();
		}
		
		//current user panel
		CGHPanel currentUserPnl = CGHPanel.createNewPanel();		
		currentUserPnl.setLayout(new FlowLayout(FlowLayout.LEFT));		
		JLabel label = new JLabel("Select User :   ");
		final JComboBox usersComboBox = new JComboBox();
		usersComboBox.setMinimumSize(new Dimension(300, 30));
		usersComboBox.setPreferredSize(new Dimension(300, 30));
		
		if(!usersList.isEmpty()){
			for (int i=0;i<usersList.size();i++){
				// Stays empty when the lookup fails, so an empty entry is still added and the
				// combo keeps one item per user id.
				String domainUserName = "";
				try{
					domainUserName = (String) (PersistenceManager.getReference())
													.getValue(USERS, usersList.get(i), 
								"GET_DOMAIN_USERNAME_FROM_UID", null);
				} catch (CGHException | IncompleteImportException e) {
					e.printStackTrace();
				}
				usersComboBox.addItem(domainUserName);
			}
		}
		
		// The first added name, or null when no users were loaded; the combo listener below
		// updates it on later selections.
		selectedUser = (String) usersComboBox.getSelectedItem();
		
		//add current user to user panel
		currentUserPnl.add(label);
		currentUserPnl.add(usersComboBox);
		
		//list change panel
		dialogPane.setLayout(new GridBagLayout());
		
		dialogPane.add(currentUserPnl,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		
		dialogPane.add(new JLabel("Available Users:"), 
				new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(20, 15, 0, 0), 0, 0));
		dialogPane.add(new JLabel("Assigned Users:"), 
				new GridBagConstraints(2, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(20, 15, 0, 10), 0, 0));
	
		availableModel = new DefaultListModel<String>();
		assignedModel = new DefaultListModel<String>();
		
		// Must run after both models exist and before the JLists are built on them.
		populateModels();
		
		availableJList = new JList<String>(availableModel);
		assignedJList = new JList<String>(assignedModel);
		
		availableJList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click moves every selected name, as the > button does; the assigned
				// list's handler below mirrors this in the other direction.
				if (e.getClickCount() == 2) {
					super.mouseClicked(e);
					List values = availableJList.getSelectedValuesList();
					if (values != null && values.size() > 0) {
						moveDataInListModels(availableModel, assignedModel, values);
					}
				}
			}
		});
		
		assignedJList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					super.mouseClicked(e);
					List values = assignedJList.getSelectedValuesList();
					if (values != null && values.size() > 0) {
						moveDataInListModels(assignedModel, availableModel, values);
					}
				}
			}
		});
		
		final JButton move2Assign = new JButton(" > ");
		final JButton move2AssignAll = new JButton(">>");
		final JButton move2Available = new JButton(" < ");
		final JButton move2AvailableAll = new JButton("<<");
		
		ActionListener moveActionListener = new ActionListener() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(ActionEvent event) {
				JButton button = (JButton) event.getSource();
				// One listener serves all four buttons and tells them apart by source; the two
				// move-all branches first copy the model into an array, because moving removes
				// entries from the model being read.
				if (button.equals(move2Assign)) {
					List values = availableJList.getSelectedValuesList();
					if (values != null && values.size() > 0) {
						moveDataInListModels(availableModel, assignedModel, values);
					}
				} else if (button.equals(move2AssignAll)) {
					Object[] values = availableModel.toArray();
					if (values.length > 0) {
						moveDataInListModels(availableModel, assignedModel,
								Arrays.<Object>asList(values));
					}
				} else if (button.equals(move2Available)) {
					List values = assignedJList.getSelectedValuesList();
					if (values != null && values.size() > 0) {
						moveDataInListModels(assignedModel, availableModel, values);
					}
				} else if (button.equals(move2AvailableAll)) {
					Object[] values = assignedModel.toArray();
					if (values.length > 0) {
						moveDataInListModels(assignedModel, availableModel,
								Arrays.<Object>asList(values));
					}
				}
			}
		};
		
		move2Assign.addActionListener(moveActionListener);
		move2AssignAll.addActionListener(moveActionListener);
		move2Available.addActionListener(moveActionListener);
		move2AvailableAll.addActionListener(moveActionListener);
		
		// Changing the selected user rebuilds both lists from usersList, which drops any moves
		// made so far.
		usersComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedUser = (String) usersComboBox.getSelectedItem();
				populateModels();
			}
		});
		
		dialogPane.add(new JScrollPane(availableJList), 
				new GridBagConstraints(0, 3, 1, 6, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 10, 0, 5), 0, 0));
		// The four move buttons are stacked in column 1 between the list panes, which span rows 3
		// to 8. The weighty of 1 on the first and last button, anchored SOUTH and NORTH, pushes
		// the group to the vertical middle.
		dialogPane.add(move2Assign, 
				new GridBagConstraints(1, 4, 1, 1, 0, 1, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		dialogPane.add(move2AssignAll, 
				new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		dialogPane.add(move2Available, 
				new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		dialogPane.add(move2AvailableAll, 
				new GridBagConstraints(1, 7, 1, 1, 0, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		dialogPane.add(new JScrollPane(assignedJList), 
				new GridBagConstraints(2, 3, 1, 6, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 10, 0, 5), 0, 0));
		
		dialogPane.add(createButtonPanel(), 
				new GridBagConstraints(0, 9, 6, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
	}
	
	private void populateModels() {
		try{
			// Looks up the domain user name of every id again on each call and adds an empty name
			// when a lookup fails.
			ArrayList<String> availableusers = new ArrayList<String>();
			if(!usersList.isEmpty()){
				for (int i=0;i<usersList.size();i++){
					String domainUserName = "";
					try{
						domainUserName = (String) (PersistenceManager.getReference())
														.getValue(USERS, usersList.get(i), 
									"GET_DOMAIN_USERNAME_FROM_UID", null);
					} catch (CGHException | IncompleteImportException e) {
						e.printStackTrace();
					}
					availableusers.add(domainUserName);					
				}
			}
			
			// assignedUsers is created empty, so this loop adds nothing and the assigned list ends
			// cleared.
			ArrayList<String> assignedUsers = new ArrayList<String>();
			assignedModel.removeAllElements();
			for (int i = 0; i < assignedUsers.size(); ++i) {
				if(!assignedUsers.get(i).equals(selectedUser)){
					assignedModel.addElement(assignedUsers.get(i));			
				}else{
					assignedModel.removeElement(selectedUser);
				}
			}

			availableModel.removeAllElements();
			// Every name except selectedUser goes to the available list, in usersList order.
			for (int i = 0; i < availableusers.size(); ++i) {
				if(!availableusers.isEmpty()){
					if(!availableusers.get(i).equals(selectedUser)){
						availableModel.addElement(availableusers.get(i));
					}else{
						assignedModel.removeElement(selectedUser);
					}
				}
			}		 
		} catch (Exception e){
			// Any other failure while rebuilding is only printed, and the models keep whatever was
			// added up to that point.
			e.printStackTrace();
		}		
	}
	
	/**
	 * Creates the panel with the Save and Close buttons.
	 */
	private JPanel createButtonPanel() {
		saveButton = new JButton(CGHMessages.getMessage(80221));
		saveButton.setMnemonic(KeyEvent.VK_S);
		// Save starts disabled and is enabled only by moveDataInListModels. Its enabled state also
		// serves as the unsaved-changes flag checked by Close.
		saveButton.setEnabled(false);
		final JButton closeButton = new JButton(CGHMessages.getMessage(80228));
		closeButton.setMnemonic(KeyEvent.VK_C);

		ActionListener actionListener = (new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JButton button = (JButton) evt.getSource();

				if (button.equals(saveButton)) {
					actionSaveChanges();
				} else if (button.equals(closeButton)) {
					// YES saves and then closes whatever the save returns, NO closes without
					// saving, and CANCEL keeps the dialog open.
					if(saveButton.isEnabled()){
						int confirmResult = CGHJOptionPane.showConfirmDialog(dlg, "Do you want to save changes?",
								"Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION);

						if (confirmResult == JOptionPane.CANCEL_OPTION) {
							return;
						} else if (confirmResult == JOptionPane.YES_OPTION) {
							actionSaveChanges();
						}
					}
					close();
				}
			}
		});

		closeButton.addActionListener(actionListener);
		saveButton.addActionListener(actionListener);

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		btnPanel.add(saveButton);
		btnPanel.add(closeButton);
		btnPanel.setBorder(MainMenuTabs.Panel_North_Border);
		return btnPanel;
	}
	
	@SuppressWarnings("unchecked")
	private void moveDataInListModels(DefaultListModel<String> fromModel, 
			DefaultListModel<String> toModel, List<Object> selectedValuesList) {
		// Moves each value by its text: removeElement drops the first equal entry from fromModel,
		// and the value is appended to the end of toModel.
		for (int i = 0; i < selectedValuesList.size(); ++i) {
			String value = selectedValuesList.get(i).toString();
			fromModel.removeElement(value);
			toModel.addElement(value);
		}
		// Enabling Save here is what makes Close ask about unsaved changes.
		saveButton.setEnabled(true);
	}
	
	private boolean actionSaveChanges() {
		try{			
			HashMap<String, String> hmSettings = null;
			// Returns false when the assigned list is empty or a step outside the per-user loop
			// throws. Otherwise it returns true, even if some users were skipped.
			if(assignedModel.isEmpty()){
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Please select at least one user.", "Save Changes", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// UserSettings.save runs before the selected user's settings are read back through
			// GET_USER_SETTINGS_FOR_USERNAME.
			UserSettings.save();
			PersistenceManager pm = PersistenceManager.getReference();
			String loginName = selectedUser.split("\\\\")[1];
			Object result = pm.getValue("Users", loginName, 
					"GET_USER_SETTINGS_FOR_USERNAME", null);
			if(result != null)
				hmSettings = (HashMap) result;
			// A null or empty settings map skips every write and only shows the no-settings
			// message.
			if(hmSettings != null && !hmSettings.isEmpty()){				
				Object[] userArray = assignedModel.toArray();
				// A failure for one user is logged and that user is skipped; the users skipped are
				// named instead of the success message.
				String notApplied = "";
				for(int i=0; i<userArray.length; i++){
					try{
						// Each assigned name is resolved to a login and then a user id; the
						// settings map is saved under the id and a log entry is written under the
						// login.
						loginName = userArray[i].toString().split("\\\\")[1];
						String userId = (String) pm.getValue("Users", loginName, 
								"GET_USERID_FROM_USERNAME", null);
						pm.setValue("Users", userId, 
								"SAVE_USER_SETTINGS_TO_DB", hmSettings, null);
						pm.setValue("Users", loginName, 
								"UPDATE_USERS_LOGS", "Apply User Settings", null);
					}catch(Exception e){
						System.out.println("Could not set user settings for user: " + userArray[i]);
						e.printStackTrace();
						notApplied += "\n" + userArray[i];
					}
				}
				if (notApplied.isEmpty())
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Settings applied successfully.", "Apply User Settings", JOptionPane.INFORMATION_MESSAGE);
				else
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Could not apply the settings to:" + notApplied, "Apply User Settings", JOptionPane.ERROR_MESSAGE);
			}else{
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "No settings for current user.", "Apply User Settings", JOptionPane.INFORMATION_MESSAGE);
			}			
			// Also reached after the no-settings message, so Save is disabled whenever the method
			// passes the empty-list check without an exception.
			saveButton.setEnabled(false);		
		}catch(Exception e){
			e.printStackTrace();
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Could not apply the settings: " + e, "Apply User Settings", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
}
