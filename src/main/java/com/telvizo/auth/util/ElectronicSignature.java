/*
 * Shows a modal dialog that asks the logged-in user to re-enter their password before an action.
 * It checks the password through AuthenticationUtil and reports the outcome both as a return value
 * and under a WorkSpace key. The static authenticate(String) builds a fresh instance and calls
 * createDialog, which assembles the panels and blocks while the modal dialog is shown. The dialog
 * ends through okAction, Cancel, Escape or the window's close control. The outcome lives in the
 * static isAuthenticated field, shared by every instance, and authenticate reads it once the
 * dialog returns and then resets it. A failed check also writes an audit entry whose kind depends
 * on the action text.
 */
package com.telvizo.auth.util;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.AberrationRecord;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.util.CGHUtil;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class ElectronicSignature {
	/**
	 * Result codes, always compared with equals because they are boxed Integers; the same values
	 * are published under IS_VALID_DIGITAL_SIGNATURE.
	 */
	private static final Integer DEFAULT_OR_CANCEL_VALUE = 0;
	private static final Integer VALID_CREDENTIALS = 1;
	private static final Integer INVALID_CREDENTIALS = 2;
	/**
	 * Static so the value outlives the disposed dialog and can be read by authenticate after
	 * setVisible returns; okAction sets it, while Cancel and authenticate put it back to
	 * DEFAULT_OR_CANCEL_VALUE.
	 */
	private static Integer isAuthenticated = DEFAULT_OR_CANCEL_VALUE; // 0-Default,1-valid,2-invalid
	private JDialog loginDialog;
	private JPanel loginPanel;
	private JPanel buttonPanel;
	private JTextField txt_USERNAME;
	private JPasswordField txt_PASSWORD;
	private Font font = new Font("Dialog", Font.PLAIN, 12);
	private String action = "";
	/**
	 * Read once when the class loads; when true, okAction accepts any non-blank password without
	 * calling AuthenticationUtil.
	 */
	private static boolean isByPass = AbstractPersistenceType.getInstance()
			.byPass_Authentication();
	/**
	 * Kept as a field so the window listener can make it the root pane's default button and the
	 * shared listener can tell it apart from Cancel.
	 */
	JButton buttonOK;

	/**
	 * Creates a {@link JPanel} holding the user name and password components.
	 * 
	 * @return the {@link JPanel}.
	 */
	private JPanel getLoginPane() {
		// Labels go in grid column 0 without stretch and fields in column 1 with 0.75 of the spare
		// width; row 0 holds the user name and row 1 the password.
		final JPanel loginEditorPanel = new JPanel(new BorderLayout());
		// These calls also assign txt_USERNAME and txt_PASSWORD, which createDialog and okAction
		// rely on later.
		final JComponent[] usernameComponent = get_UserName_Component();
		final JComponent[] passwordComponents = get_Password_Component();

		final JPanel textFieldPanel = new JPanel(new GridBagLayout()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
			}
		};
		textFieldPanel.setOpaque(false);
		textFieldPanel.add(usernameComponent[0], new GridBagConstraints(0, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 12, 3, 2), 0, 0));
		textFieldPanel.add(usernameComponent[1], new GridBagConstraints(1, 0,
				1, 1, 0.75, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 2, 3, 12), 0, 0));
		textFieldPanel.add(passwordComponents[0], new GridBagConstraints(0, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 12, 3, 2), 0, 0));
		textFieldPanel.add(passwordComponents[1], new GridBagConstraints(1, 1,
				1, 1, 0.75, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 3, 12), 0, 0));
		loginEditorPanel.add(textFieldPanel, BorderLayout.SOUTH);

		return loginEditorPanel;
	}

	private JPanel getButtonPanel() {
		final JPanel assignButtonPanel = new JPanel(new FlowLayout(
				FlowLayout.TRAILING)) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
			}
		};

		// Assigned before the listener is built, since the listener compares each event source
		// against this field.
		buttonOK = new JButton(CGHMessages.getMessage(5122));
		buttonOK.setMnemonic(KeyEvent.VK_O);
		buttonOK.setBorderPainted(true);
		buttonOK.setPreferredSize(new Dimension(100, 30));
		buttonOK.setFont(font);
		assignButtonPanel.add(buttonOK);

		final JButton buttonCancel = new JButton(
				CGHMessages.getMessage(5123));
		buttonCancel.setMnemonic(KeyEvent.VK_C);
		buttonCancel.setBorderPainted(true);
		buttonCancel.setPreferredSize(new Dimension(100, 30));
		buttonCancel.setFont(font);
		assignButtonPanel.add(buttonCancel);

		ActionListener okCancelListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource().equals(buttonOK)) {
					okAction();
				} else if (e.getSource().equals(buttonCancel)) {
					// Publishes the current state, so after a failed try the key keeps 2 and
					// otherwise holds 0. The reset below then makes authenticate return 0 for a
					// cancel.
					Integer result = isAuthenticated
							.equals(INVALID_CREDENTIALS) ? INVALID_CREDENTIALS
							: isAuthenticated;

					WorkSpace.getInstance().set(
							CytoWorkspaceKeys.IS_VALID_DIGITAL_SIGNATURE,
							result);
					
					isAuthenticated = DEFAULT_OR_CANCEL_VALUE;
					close();
				}
			}
		};

		buttonOK.addActionListener(okCancelListener);
		buttonCancel.addActionListener(okCancelListener);
		assignButtonPanel.setOpaque(false);
		return assignButtonPanel;
	}

	/**
	 * Creates a {@link JComponent} array containing password label and
	 * {@link JPasswordField} to input password text.
	 *
	 * @return An array containing password {@link JLabel} and
	 *         {@link JPasswordField}.
	 */
	private JComponent[] get_Password_Component() {
		final JLabel passwordLabel = new JLabel(
				CGHMessages.getMessage("PASSWORD") + " : ");
		AgilentLafControl.get().setStyle(passwordLabel, ":agilentlaf:LargeBold");

		txt_PASSWORD = new JPasswordField(30);
		txt_PASSWORD.setFont(font);
		CGHPanel.setComponentProperties(txt_PASSWORD, 1);

		// Enter in the password field runs okAction directly, just as pressing OK does.
		txt_PASSWORD.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
		txt_PASSWORD.getActionMap().put("ENTER", new AbstractAction() {
			private static final long serialVersionUID = -3270269330107356024L;

			@Override
			public void actionPerformed(ActionEvent ae) {
				okAction();
			}
		});

		txt_PASSWORD.setPreferredSize(new Dimension(150, 25));

		return new JComponent[] { passwordLabel, txt_PASSWORD };
	}

	/**
	 * Creates a {@link JComponent} array containing username label and a
	 * read-only {@link JTextField} showing the logged in user name.
	 *
	 * @return An array containing username {@link JLabel} and {@link JTextField}
	 *         .
	 */
	private JComponent[] get_UserName_Component() {
		final JLabel usernameLabel = new JLabel(
				CGHMessages.getMessage("USERNAME") + " : ");
		AgilentLafControl.get().setStyle(usernameLabel, ":agilentlaf:LargeBold");

		txt_USERNAME = new JTextField(30);
		// Read-only and filled with the logged-in name in lower case; okAction splits this text at
		// backslashes into domain and user.
		txt_USERNAME.setEditable(false);
		CGHPanel.setComponentProperties(txt_USERNAME, 1);
		txt_USERNAME.setText(AbstractPersistenceType.getInstance()
				.getCurrentLoggedInUserName().toLowerCase());
		txt_USERNAME.setFont(font);
		txt_USERNAME.setPreferredSize(new Dimension(150, 25));
		return new JComponent[] { usernameLabel, txt_USERNAME };
	}

	/**
	 * Creates a {@link JDialog} for keeping all the components.
	 */
	public void createDialog() {
		// Built only once per instance; authenticate creates a new instance on each call, so each
		// dialog gets fresh panels.
		if (loginPanel == null) {
			loginPanel = getLoginPane();
		}

		if (buttonPanel == null) {
			buttonPanel = getButtonPanel();
		}

		JPanel mainPanel = new JPanel(new GridBagLayout()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
			}
		};

		mainPanel.add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 0.8, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 0, 7), 0, 0));

		JLabel messageLabel = new JLabel(
				CGHMessages.getMessage(84280));
		messageLabel.setPreferredSize(new Dimension(460, 135));
		mainPanel.add(messageLabel, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 0, 7), 0, 0));

		// Clears any earlier password before the dialog is shown again.
		if (txt_PASSWORD != null) {
			txt_PASSWORD.setText("");
		}
		loginDialog = new JDialog(CGHUIManager.getParentComponent());
		// Use the main frame's icon
		Image icon = CGHUIManager.frame.getIconImage();
		if (icon != null) {
			loginDialog.setIconImage(icon);
		}

		loginDialog.setTitle(CGHMessages
				.getMessage(84281));

		// Being modal, setVisible(true) at the end blocks the caller until dispose, which lets
		// authenticate read the result afterwards.
		loginDialog.setModal(true);
		loginDialog.add(loginPanel, BorderLayout.NORTH);
		loginDialog.add(mainPanel, BorderLayout.CENTER);
		loginDialog.setSize(471, 200);
		loginDialog.setResizable(false);
		loginDialog.setLocationRelativeTo(CGHUIManager.getParentComponent());
		loginDialog.getRootPane().setBorder(MainMenuTabs.Panel_Rounded_Border);
		// Opening and re-activation both move focus to the password field and reset OK as the
		// default button, so Enter submits again after the error box closes.
		loginDialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				txt_PASSWORD.addNotify();
				loginDialog.requestFocusInWindow();
				loginDialog.getRootPane().setDefaultButton(buttonOK);
				loginDialog.requestFocus();
				txt_PASSWORD.requestFocus();
				txt_PASSWORD.requestFocusInWindow();
			}

			public void windowClosing(WindowEvent e) {
				// Publishes 0 unless the last try failed, in which case the key keeps the 2
				// written by okAction; isAuthenticated is left as is, so authenticate still
				// returns it.
				if (!isAuthenticated.equals(INVALID_CREDENTIALS)) {
					WorkSpace.getInstance().set(
							CytoWorkspaceKeys.IS_VALID_DIGITAL_SIGNATURE,
							DEFAULT_OR_CANCEL_VALUE);
				}
				close();
			}

			@Override
			public void windowActivated(WindowEvent e) {
				txt_PASSWORD.addNotify();
				loginDialog.requestFocusInWindow();
				loginDialog.getRootPane().setDefaultButton(buttonOK);
				loginDialog.requestFocus();
				txt_PASSWORD.requestFocus();
				txt_PASSWORD.requestFocusInWindow();
			}

		});

		// Escape hides and disposes the dialog and shows the parent, without writing the WorkSpace
		// key or resetting isAuthenticated.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		loginDialog
				.getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(stroke, "CloseAction");
		loginDialog.getRootPane().getActionMap()
				.put("CloseAction", new AbstractAction() {

					private static final long serialVersionUID = 6758526281343190400L;

					@Override
					public void actionPerformed(ActionEvent actionevent) {
						loginDialog.setVisible(false);
						loginDialog.getParent().setVisible(true);
						close();
						loginDialog.dispose();
					}

				});

		if (txt_PASSWORD != null) {
			txt_PASSWORD.requestFocusInWindow();
			txt_PASSWORD.requestFocus();
		}
		loginDialog.setVisible(true);
	}

	/**
	 * Shows the signature dialog and returns the authentication result.
	 * 
	 * @param action
	 *            the description of action
	 * @return Integer value of authentication result
	 */
	public static synchronized Integer authenticate(String action) {
		// Synchronized on the class, so calls to authenticate run one at a time over the shared
		// static result.
		ElectronicSignature signature = new ElectronicSignature();
		signature.action = action;
		signature.createDialog();
		// Example: a correct password makes okAction set 1 and close, setVisible returns, 1 is
		// returned, and the state goes back to 0 for the next call.
		Integer result = isAuthenticated;
		isAuthenticated = DEFAULT_OR_CANCEL_VALUE;
		return result;
	}

	/**
	 * Closes this {@link JDialog}.
	 */
	public void close() {
		loginDialog.dispose();
	}

	/**
	 * OK action of this dialog.
	 */
	public void okAction() {
		// The wait cursor is set on both the frame and the dialog during the check, and every path
		// below restores the default, including the early bypass return.
		CGHUIManager.frame.setCursor(Cursor
				.getPredefinedCursor(Cursor.WAIT_CURSOR));
		loginDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String userNamePassed = txt_USERNAME.getText();
		StringTokenizer tokenizer = new StringTokenizer(userNamePassed, "\\");
		List<String> userNameTokens = new ArrayList<String>();
		while(tokenizer.hasMoreElements()) {
			userNameTokens.add((String) tokenizer.nextElement());
		}
		// Built char by char from getPassword, which returns a char array rather than a String.
		StringBuilder userPassword = new StringBuilder("");
		char[] chars = txt_PASSWORD.getPassword();
		for (char c : chars) {
			userPassword.append(c);
		}
		// Trimmed only to tell a blank entry: the password is checked as typed.
		String password = userPassword.toString().trim();

		// In bypass mode, any non-blank password counts as valid; the result is published, the
		// dialog closes and the method returns early.
		if (isByPass && !password.isEmpty()) {
			isAuthenticated = VALID_CREDENTIALS;
			WorkSpace.getInstance().set(
					CytoWorkspaceKeys.IS_VALID_DIGITAL_SIGNATURE,
					isAuthenticated);
			close();
			CGHUIManager.frame.setCursor(Cursor.getDefaultCursor());
			loginDialog.setCursor(Cursor.getDefaultCursor());
			return;
		}

		// A blank or whitespace-only entry fails without calling AuthenticationUtil.
		if (password.isEmpty()) {
			isAuthenticated = INVALID_CREDENTIALS;
			WorkSpace.getInstance().set(
					CytoWorkspaceKeys.IS_VALID_DIGITAL_SIGNATURE,
					isAuthenticated);
		} else {
			AuthenticationUtil util;
			if(userNameTokens.size() == 1) {
				// Passes the untrimmed text, so surrounding spaces stay part of the password.
				util = new AuthenticationUtil(userNamePassed, userPassword.toString());	
			}
			else {
				util = new AuthenticationUtil(userNameTokens.get(0), userNameTokens.get(1), userPassword.toString());
			}
			
			// AuthenticationUtil returns null on platforms other than Windows and macOS; the null
			// check below treats that result as invalid.
			Object authenticationResult = util.authenticate();

			if (authenticationResult != null && (Boolean) authenticationResult) {
				isAuthenticated = VALID_CREDENTIALS;
			} else {
				isAuthenticated = INVALID_CREDENTIALS;
			}
		}

		// Written after both branches, so the blank-password path writes the same value twice.
		WorkSpace.getInstance().set(
				CytoWorkspaceKeys.IS_VALID_DIGITAL_SIGNATURE, isAuthenticated);

		// On success the dialog closes and the blocking setVisible returns. On failure the dialog
		// stays open for another try after the audit entry and error message.
		if (isAuthenticated.equals(VALID_CREDENTIALS)) {
			close();
		} else if (isAuthenticated.equals(INVALID_CREDENTIALS)) {
			addAuditTrailForAuthenticationFail(action, userNamePassed);
			CGHJOptionPane
					.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(
									84282,
									new String[] { action }),
							CGHMessages.getMessage(2005),
							JOptionPane.ERROR_MESSAGE);
			txt_PASSWORD.requestFocus();
		}

		CGHUIManager.frame.setCursor(Cursor.getDefaultCursor());
		loginDialog.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Chooses the log entry by comparing the operation text with localized messages. The first
	 * three kinds need a selected record, which is cast to AberrationRecord. The last two write a
	 * user-log row for the logged-in user whether or not a record exists. Text that matches none
	 * of them logs nothing.
	 */
	public void addAuditTrailForAuthenticationFail(String operation,
			String currentUser) {

		Record record = null;

		// Record stays null unless the stacked view is open, which skips the three triage log
		// branches.
		if (CGHUtil.isStackedViewOpen()) {
			record = StackedTriageView.getInstance().getStackedMediator()
					.getSelectedRecord();
		}
		String currentLoggedInUser = AbstractPersistenceType.getInstance()
				.getCurrentLoggedInUserName();
		try {
			if (record != null
					&& operation.equals(CGHMessages
							.getMessage(31569))) {
				((AberrationRecord) record)
						.createLogsForTriageStateChangeOperation("CheckOutFail");
			} else if (record != null
					&& operation.equals(CGHMessages
							.getMessage(31570))) {
				((AberrationRecord) record)
						.createLogsForTriageStateChangeOperation("CheckInFail");
			} else if (record != null
					&& operation.equals(CGHMessages
							.getMessage(31542))) {
				((AberrationRecord) record)
						.createLogsForTriageStateChangeOperation("SignOutFail");
			} else if (operation.equals(CGHMessages
					.getMessage(80215))) {
				PersistenceManager.getReference().setValue(
						"Users", currentLoggedInUser,
						"UPDATE_USERS_LOGS", "Add User Failed", null);
			} else if (operation.equals(CGHMessages
					.getMessage(81565))) {
				PersistenceManager
						.getReference()
						.setValue("Users",
								currentLoggedInUser,
								"UPDATE_USERS_LOGS",
								"Modify User Role Failed", null);
			}

		} catch (CGHException ee) {
			// The exception is printed and not rethrown, so okAction goes on to show the error
			// message.
			ee.printStackTrace();
		}
	}
}
