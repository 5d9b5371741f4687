/*
 * Builds an admin dialog listing the currently connected users in a read-only, sortable
 * three-column table. createUI fetches a set of comma-separated user records through
 * PersistenceManager and splits each record into one table row. It then calls setColumnRenderer to
 * center every column and assign header renderers. When the lookup fails or returns nothing, only
 * a message is shown and no table is built, while showDataInDialog and dialogClosed swap the F1
 * panel key in the WorkSpace.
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
import com.telvizo.cgh.ui.components.UIProperties;
import com.telvizo.cgh.util.HeaderRenderer;
import com.jidesoft.grid.JideTable;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ShowConnectedUsersInfoDialog extends CGHDialog {

	/**
	 * Shared by createUI, which sets its model, and setColumnRenderer, which styles the columns of
	 * that model.
	 */
	private JideTable connectedUsersTable = new JideTable();
	private JButton closeBtn = new JButton(CGHMessages.getMessage(5009));

	@Override
	public Dimension getDialogSize() {
		// The size comes from createUI instead, which packs the dialog and sets a 550 x 400
		// minimum and preferred size.
		return null;
	}

	@Override
	public String setDialogTitle() {
		return CGHMessages.getMessage(81375);
	}

	@Override
	public void dialogClosing() {

	}
	@Override
	public void dialogClosed() {
		WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
				WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
    }

	@Override
	public boolean closeOnSuccess() {
		return false;
	}

	@Override
	public void setDataInWorkSpace(WorkSpace workSpace) {

	}

	@Override
	public void showDataInDialog(WorkSpace workSpace) {
	    // Saves the current panel key under LAST_F1_CURRENT_SELECTED_PANEL before setting this
	    // dialog's key, so dialogClosed can restore it.
	    workSpace.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, 
	    		workSpace.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
	    workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Admin|Sub_ConnectedUsers");
	}
	@Override
	public void createUI(JPanel dialogPane) {
		dialogPane.setLayout(new GridBagLayout());
		dialogPane.setOpaque(false);
		
		//title panel
		CGHPanel titlePnl = CGHPanel.createNewPanel();
		titlePnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		titlePnl.setBizLafStyle(CGHPanel.DESCRIPTION_BOX);
		titlePnl.setBorder(MainMenuTabs.Panel_Rounded_Border);
		JLabel titleLabel = new JLabel(CGHMessages.getMessage(81525));
		AgilentLafControl.get().setStyle(titleLabel, ":agilentlaf:LargeBold");
		titlePnl.add(titleLabel);
		
		@SuppressWarnings("unchecked")
		ArrayList<String> usersArrayList=null;
		// A failed lookup is printed and leaves usersArrayList null, which takes the no-users
		// branch below.
		try {
			HashSet<String> connectedUsersHashSet= (HashSet<String>)
							(PersistenceManager.getReference()).getValue("Users", null, 
							"GET_ALL_CONNECTED_USERS", null);
			if(connectedUsersHashSet!= null){
				//conversion of HashSet to ArrayList
				 usersArrayList =  new ArrayList<String>(connectedUsersHashSet);
			}
		}catch (CGHException e1) {
			e1.printStackTrace();
		} catch (IncompleteImportException e1) {
			e1.printStackTrace();
		}
		
		if(usersArrayList == null || usersArrayList.size() == 0){
			// dlg is set to null and only the no-users message is shown; nothing is added to
			// dialogPane.
			dlg =null;
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(81376));
		}
		else {
			//Logic to get the unique users in the list
			
			Set<String> uniqueUsers = new HashSet<String>();
			// Copying into a HashSet drops repeated records. Rows then follow the set's iteration
			// order, which the user can re-sort by clicking the headers.
			uniqueUsers.addAll(usersArrayList);
				
			//column headers for the table
			Object[] columnNames = 	{ CGHMessages.getMessage(81377),
								      CGHMessages.getMessage(81378),
								      CGHMessages.getMessage(81379)};
					
			//put the users in the required array object
			Object[][] rowData = new Object[uniqueUsers.size()][3];
			int i = 0;
					
			for(String connectedUser: uniqueUsers){
				// Each record needs at least three comma-separated fields, e.g. "A,b,c" gives the
				// row a, b, c with only the first field lowercased. Fewer fields throw
				// ArrayIndexOutOfBoundsException, and fields past the third are ignored.
				String[] vals = connectedUser.split(",");
				rowData[i][0]=vals[0].toLowerCase();
				rowData[i][1]=vals[1];
				rowData[i][2]=vals[2];
				
				i++;								
			}		
			
        
            // Overriding isCellEditable makes every cell read-only, so the table is display-only.
            DefaultTableModel viewModel = new DefaultTableModel(rowData,columnNames) {
				private static final long serialVersionUID = 1L;
				
				@Override
				public boolean isCellEditable(int row, int column){  
                    return false;  
                }  
              };
		
			connectedUsersTable.setModel(viewModel);		 
			// Must run after setModel, because it matches the columns created from this model by
			// their header text.
			setColumnRenderer();		 
			connectedUsersTable.getTableHeader().setReorderingAllowed(false);
			connectedUsersTable.setRowHeight(25);
			//Enable autoscrolling
			connectedUsersTable.setAutoscrolls(true);
			//Allow sorting 
			connectedUsersTable.setAutoCreateRowSorter(true);
			
			JScrollPane jScrollPane = new JScrollPane(connectedUsersTable);
			UIProperties.setProperties(jScrollPane);
			
			//Button panel
			
			closeBtn.setMnemonic(KeyEvent.VK_C);
			closeBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			CGHPanel buttonPnl = CGHPanel.createNewPanel();
			buttonPnl.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPnl.setBizLafStyle(CGHPanel.BUTTON_PANEL);
			buttonPnl.setBorder(MainMenuTabs.Panel_North_Border);
			buttonPnl.add(closeBtn);
			
			dialogPane.add(titlePnl,
					new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 0, 0), 0, 0));		
			dialogPane.add(jScrollPane,
					new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(10, 5, 0, 0), 0, 0));	
			dialogPane.add(buttonPnl,
					new GridBagConstraints(0, 3, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(0, 5, 0, 0), 0, 0));			
			
			dlg.setResizable(true);
			// pack runs before the minimum and preferred sizes are set, so the initial size
			// follows the components' own preferred sizes.
			this.dlg.pack();			
			this.dlg.setMinimumSize(new Dimension(550,400));
			this.dlg.setPreferredSize(new Dimension(550,400));
			
		}

	}	
	
	/**
	 * Class to render the cell content for the connected users table
	 * 
	 */
	class UsersInformationCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 4965604796309721978L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// Reuses the default label renderer and only centers its text.
			JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			c.setHorizontalAlignment(JLabel.CENTER);
			return c;
		}
	}

	/**
	 * Sets the cell and header renderers for the columns of the connected users table
	 */
	public void setColumnRenderer(){

		// Columns are matched by header text against messages 81377 to 81379. The first two get
		// minimum widths of 90 and 60, all three get the centered cell renderer and a
		// HeaderRenderer, and any other column is left unchanged.
		if(connectedUsersTable !=null){
			TableColumnModel columnModel = connectedUsersTable.getColumnModel();
			
			if(columnModel != null){
				int columnCount = columnModel.getColumnCount();
				for(int index = 0 ; index < columnCount ; index ++){
					TableColumn col = columnModel.getColumn(index);
					Object headerValueName = col.getHeaderValue();
					if(headerValueName.equals(CGHMessages.getMessage(81377))){
					    col.setMinWidth(90);		 
						col.setCellRenderer(new UsersInformationCellRenderer());
						col.setHeaderRenderer(new HeaderRenderer());
					}else if(headerValueName.equals(CGHMessages.getMessage(81378))) {
					    col.setMinWidth(60);	
						col.setHeaderRenderer(new HeaderRenderer());
						col.setCellRenderer(new UsersInformationCellRenderer());
					}else if(headerValueName.equals(CGHMessages.getMessage(81379))){
					    col.setHeaderRenderer(new HeaderRenderer());
						col.setCellRenderer(new UsersInformationCellRenderer());
					}
					 

				}
			}
		}
	}

}
