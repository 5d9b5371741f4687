/*
 * Collects the domain, user name and password for a JAAS login through a modal Swing dialog.
 * handle keeps the callback array, builds the dialog and blocks in setVisible until okAction or
 * close disposes it. okAction writes into callbacks 0, 1 and 2, which must be a domain
 * NameCallback, a user NameCallback and a PasswordCallback in that order. It also records the
 * chosen domain in the workspace. Every way of cancelling exits the JVM.
 */
package com.telvizo.auth.admin.ui.worker;

import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.Util;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class LoginCallBack implements CallbackHandler {

	JDialog loginDialog = null;
	JTextField userText = null;
	JPasswordField passwordText = null;
	JComboBox<Object> domainCombo = null;
	JTextField domainText = null;
	/**
	 * Saved by handle so that okAction, which runs later from a button or key binding, fills the
	 * same array the login module passed in.
	 */
	Callback[] callbacks = null;

	@SuppressWarnings("unchecked")
	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {

		this.callbacks = callbacks;
		// GUI creation
		JPanel loginDialogPanel = new JPanel();
		loginDialogPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		JLabel userNameLabel = new JLabel("User Name:");
		userText = new JTextField(10);
		// Pre-filled with the operating-system account name in lower case.
		userText.setText((System.getProperty("user.name")).toLowerCase());
		JLabel passwordLabel = new JLabel("Password:");
		passwordText = new JPasswordField(10);
		// Enter in the password field submits the same way as the Ok button.
		passwordText.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		passwordText.getActionMap().put("enter", new AbstractAction() {
			private static final long serialVersionUID = -3270269330107356024L;

			@Override
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		JLabel domainLabel = new JLabel("Domain :");

		// Outside Mac the user picks from the domain list returned by AuthUtility, and domainText
		// stays null; on Mac domainCombo stays null instead. The layout, the key listener and
		// okAction all branch on the same Util.isMacOS flag, so only the field that was created is
		// ever touched.
		if (!(Util.isMacOS)) {
			// AWT (Win Builds)
			Object[] domainComboStrings = AuthUtility.getDomainList();
			domainCombo = new JComboBox<Object>(domainComboStrings);
		}
		// For mac Os there is no list of domain names interms when user login he
		// needs to enter the domain name manually
		else {
			domainText = new JTextField();
			domainText.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
			domainText.getActionMap().put("enter", new AbstractAction() {
				private static final long serialVersionUID = 7513748366350889527L;

				@Override
				public void actionPerformed(ActionEvent e) {
					okAction();
				}
			});
		}

		// Two-column grid: labels go in gridx 0 and inputs in gridx 1. Rows 0 to 2 hold user,
		// password and domain, each with a 10-pixel top and left inset.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		loginDialogPanel.add(userNameLabel, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		loginDialogPanel.add(userText, gridBagConstraints);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		loginDialogPanel.add(passwordLabel, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		loginDialogPanel.add(passwordText, gridBagConstraints);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		loginDialogPanel.add(domainLabel, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		if (!(Util.isMacOS)) {
			loginDialogPanel.add(domainCombo, gridBagConstraints);
		} else {
			loginDialogPanel.add(domainText, gridBagConstraints);
		}
		// if total user is entered then domain has to be disabled
		userText.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (userText.getText().contains("\\")) {
					if (!(Util.isMacOS))
						domainCombo.setEnabled(false);
					else
						domainText.setEnabled(false);
				} else {
					if (!(Util.isMacOS))
						domainCombo.setEnabled(true);
					else
						domainText.setEnabled(true);
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("Ok");
		JButton cancelButton = new JButton("Cancel");
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		loginDialogPanel.add(buttonPanel, gridBagConstraints);

		loginDialog = new JDialog();
		loginDialog.setLayout(new BorderLayout());
		loginDialog.setTitle("Login");
		// Modal, so setVisible(true) at the end does not return until the dialog is disposed,
		// which is what makes handle block until the user answers.
		loginDialog.setModal(true);
		loginDialog.add(loginDialogPanel, BorderLayout.CENTER);
		loginDialog.pack();
		// pack computes preferred sizes, but the fixed 275x180 size set after it is what is shown,
		// and setResizable(false) keeps it that way.
		loginDialog.setSize(275, 180);
		loginDialog.setResizable(false);
		loginDialog.setLocationRelativeTo(null);

		loginDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}

			@Override
			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				loginDialog.toFront();
			}
		});

		// ESCAPE KEY CLOSES DIALOG
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		// Escape is bound on key release (the true argument). Like the Cancel button and closing
		// the window, it goes to close, which ends the application.
		loginDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "CloseAction");
		loginDialog.getRootPane().getActionMap().put("CloseAction", new AbstractAction() {
			private static final long serialVersionUID = 2871751669355251894L;

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		okButton.setMnemonic(KeyEvent.VK_O);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setMnemonic(KeyEvent.VK_C);
		passwordText.requestFocus();
		loginDialog.setAlwaysOnTop(true);
		loginDialog.setVisible(true);

		System.out.println("");

	}

	/**
	 * Copies the dialog input into the saved callbacks and then disposes the dialog, which lets
	 * handle return.
	 */
	public void okAction() {

		WorkSpace ws = WorkSpace.getInstance();
		// These casts assume the order the login module builds: domain, user, password. Any other
		// order throws ClassCastException.
		NameCallback domainNameCallback = (NameCallback) callbacks[0];
		NameCallback userNameCallback = (NameCallback) callbacks[1];
		PasswordCallback passwordCallback = (PasswordCallback) callbacks[2];
		String userName = userText.getText();
		// To keep track of how many tokens are there if the user is using DOMAIN\\USERNAME
		// format
		StringTokenizer token = new StringTokenizer(userName, "\\");
		ArrayList<String> tokenList = new ArrayList<>();
		while (token.hasMoreTokens()) {
			tokenList.add(token.nextToken());
		}

		// check if domain and user name is split using "\\".
		// if it is split then there will be two items in the list
		// first one is domain name
		// second one is user name
		if (tokenList.size() == 1) {
			userNameCallback.setName(userName);
			passwordCallback.setPassword(passwordText.getPassword());

			if (!(Util.isMacOS)) {
				domainNameCallback.setName(domainCombo.getSelectedItem().toString());
				ws.set(CytoWorkspaceKeys.AUTH_DOMAIN_NAME, domainCombo.getSelectedItem().toString());
			} else {
				// For mac Os there is no list of domain names interms when user login he needs
				// to enter the domain name manually
				String domainName = domainText.getText();
				domainNameCallback.setName(domainName);
				ws.set(CytoWorkspaceKeys.AUTH_DOMAIN_NAME, domainName);
			}

		} else if (tokenList.size() == 2) {
			userNameCallback.setName(tokenList.get(1));
			passwordCallback.setPassword(passwordText.getPassword());
			domainNameCallback.setName(tokenList.get(0));
			ws.set(CytoWorkspaceKeys.AUTH_DOMAIN_NAME, tokenList.get(0));
		}
		loginDialog.dispose();
	}

	/**
	 * Exits the JVM with status 1 after disposing the dialog, so cancelling the login ends the
	 * application instead of returning to the caller.
	 */
	public void close() {
		loginDialog.dispose();
		Runtime.getRuntime().exit(1);
	}

}
