/*
 * Starts the desktop program on a second thread, then drives its login dialog from the main thread
 * and prints what it finds, so a caller can compare the output. An AWT listener installed before
 * the program starts collects the class names of shown containers whose children change off the
 * event thread, and "look" reports them. Each step waits for the dialog, option pane or condition
 * it needs, and every Swing read or write goes through Gui on the event thread. The login attempts
 * run in a fixed order, and the bypass setting and database changes carry over from one attempt to
 * the next.
 */
package com.telvizo.cgh.application;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.jidesoft.swing.JideButton;
import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.earray.platform.util.SpringFramework;
import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.Settings;

/**
 * Starts the program in this JVM, as its main class does, and works its login screen as a user
 * would, printing what it sees; the program then ends the JVM itself. Its one argument names
 * what to do: "look" (then Cancel), "escape" or "login".
 */
public class StartDriver {

	/**
	 * Title of the login dialog; it is matched exactly, and each attempt looks the dialog up again
	 * by it.
	 */
	private static final String LOGIN = "Contoso CytoDx - Login";

	/** The shown containers whose components were added or removed off the event thread. */
	private static final Set<String> offEventThread = Collections.synchronizedSet(new TreeSet<String>());

	public static void main(String[] args) {
		Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
			Component container = (Component) event.getSource();
			// Only showing containers count, so a dialog that is built off the event thread before
			// it appears is not reported.
			if (!SwingUtilities.isEventDispatchThread() && container.isShowing()) {
				offEventThread.add(container.getClass().getSimpleName());
			}
		}, AWTEvent.CONTAINER_EVENT_MASK);
		// The program runs on its own thread so that main stays free to wait for the dialog, which
		// Gui.dialog polls for up to 15 seconds.
		new Thread(() -> CGHApplication.main(new String[0])).start();
		Dialog login = Gui.dialog(LOGIN);
		if (args[0].equals("look")) {
			look(login);
			Gui.click(login, "Cancel");
		} else if (args[0].equals("escape")) {
			JPasswordField password = Gui.onEdt(() -> Gui.find(login, JPasswordField.class, f -> true));
			// The Escape press is sent only once the password field has the focus, where a real
			// keyboard would send the key.
			Gui.waitUntil(password::isFocusOwner);
			Gui.pressEscape(password);
		} else {
			logIn();
		}
	}

	private static void print(String line) {
		System.out.println(line);
		System.out.flush();
	}

	private static void look(Dialog login) {
		print("user: " + Gui.onEdt(() -> Gui.find(login, JTextField.class, f -> true).getText()));
		print("domains: " + Gui.onEdt(() -> {
			JComboBox<?> domains = Gui.find(login, JComboBox.class, c -> true);
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < domains.getItemCount(); i++) {
				// Each item is followed by ';', so two items A and B print as "A;B;".
				items.append(domains.getItemAt(i)).append(';');
			}
			return items.toString();
		}));
		// The header is the first label that has both an icon and a tooltip.
		print("header: " + Gui.onEdt(() -> Gui.find(login, JLabel.class,
				l -> l.getIcon() != null && l.getToolTipText() != null).getToolTipText()));
		Gui.waitUntil(() -> Gui.find(login, JideButton.class, b -> true) != null);
		// The test prints each button and then returns false, so find visits every JideButton and
		// prints them all.
		Gui.run(() -> Gui.find(login, JideButton.class, b -> {
			print("video: " + b.getText() + " = " + b.getToolTipText());
			return false;
		}));
		// The news pane can be empty when the dialog first shows, so this waits until its document
		// has text.
		Gui.waitUntil(() -> {
			JEditorPane news = Gui.find(login, JEditorPane.class, p -> true);
			return news != null && news.getDocument().getLength() > 0;
		});
		print("news: " + Gui.onEdt(() -> {
			JEditorPane news = Gui.find(login, JEditorPane.class, p -> true);
			// Only the first line of the trimmed text is printed.
			return news.getDocument().getText(0, news.getDocument().getLength()).trim().split("\n")[0];
		}));
		print("changed off the event thread: " + offEventThread);
	}

	/** Tries to log in with each name and password in turn, printing each answer (none: the login asks again). */
	private static void logIn() {
		attempt("", "Passw0rd!", "cannot be blank");
		attempt("mjones", "Passw0rd!", "not available on this platform");
		// The first two attempts run with the bypass off, and the later ones run with it on.
		Settings.bypass(true);
		attempt("nobody", "secret", "not registered");
		attempt("akumar", "secret", "is disabled");
		attempt("lchen", "secret", "No role");
		// The role lookup fails: the login asks again.
		Database.jdbc().execute("ALTER TABLE roles RENAME TO roles_away");
		try {
			attempt("bwilson", "secret", null);
		} finally {
			Database.jdbc().execute("ALTER TABLE roles_away RENAME TO roles");
		}
		attempt("CORP\\mjones", "secret", "licence server refused");
	}

	private static void attempt(String user, String password, String answer) {
		// The dialog is looked up fresh each time because an attempt that expects no message
		// leaves a new login dialog behind.
		Dialog login = Gui.dialog(LOGIN);
		Gui.run(() -> {
			Gui.find(login, JTextField.class, f -> true).setText(user);
			Gui.find(login, JPasswordField.class, f -> true).setText(password);
		});
		// The click is queued with later so that a modal message it opens does not block this
		// thread.
		Gui.click(login, "Login");
		if ("licence server refused".equals(answer)) {
			// Waits until the login has stored the profile, then prints it before the refusal is
			// answered.
			Gui.waitUntil(() -> SpringFramework.getInstance().getAttribute("earrayUserProfile") != null);
			AuthUserProfileBean profile = (AuthUserProfileBean) SpringFramework.getInstance().getAttribute("earrayUserProfile");
			print("profile: " + profile.getUserDomain() + "\\" + profile.getUserName() + " " + profile.getApplicationUsrId()
					+ " " + (List<?>) WorkSpace.getInstance().get(CytoWorkspaceKeys.CURRENT_USERS_ROLES_LIST));
		}
		if (answer == null) {
			Gui.waitClosed(login);
			Gui.dialog(LOGIN);
			print(user + ": asked again");
			return;
		}
		// Waits for an option pane whose message contains the expected text, presses OK and prints
		// the whole message.
		print(user + ": " + Gui.answer(answer, "OK"));
	}
}
