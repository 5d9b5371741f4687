package com.telvizo.auth.admin.ui.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.Jvm;

/** The earlier login dialog, in a JVM of its own: its Cancel and Escape end the JVM. */
public class LoginCallBackTest {

	@Test
	void fillsTheCallbacksFromADomainAndUserNameAndEscapeInAFieldEndsItAsCancelDoes() throws Exception {
		Jvm.Result login = Jvm.run(Jvm.command(List.of(), LoginCallBackTest.class.getName(), "login"), Map.of());
		assertTrue(login.output().contains("domain CORP, user mjones, password Passw0rd!, workspace domain CORP\n"), login.output());
		assertEquals(0, login.status());
		assertEquals(1, Jvm.run(Jvm.command(List.of(), LoginCallBackTest.class.getName(), "escape"), Map.of()).status());
	}

	/**
	 * Opens the dialog as a login module does and works it as a user would: "login" types a
	 * domain and user name (CORP\mjones) and a password and presses Ok, then prints what the
	 * callbacks hold; "escape" presses Escape in the field that has the focus.
	 */
	public static void main(String[] args) {
		Callback[] callbacks = { new NameCallback("Domain Name: "), new NameCallback("User Name"),
				new PasswordCallback("Password: ", false) };
		new Thread(() -> {
			try {
				new LoginCallBack().handle(callbacks);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.out.println("domain " + ((NameCallback) callbacks[0]).getName() + ", user "
					+ ((NameCallback) callbacks[1]).getName() + ", password "
					+ new String(((PasswordCallback) callbacks[2]).getPassword()) + ", workspace domain "
					+ WorkSpace.getInstance().get(CytoWorkspaceKeys.AUTH_DOMAIN_NAME));
			System.exit(0);
		}).start();
		Dialog dialog = Gui.dialog("Login");
		Gui.waitUntil(() -> dialog.getFocusOwner() instanceof JTextField);
		if (args[0].equals("login")) {
			Gui.type(Gui.onEdt(() -> Gui.find(dialog, JTextField.class, f -> !(f instanceof JPasswordField))), "CORP\\mjones");
			Gui.run(() -> Gui.find(dialog, JPasswordField.class, f -> true).setText("Passw0rd!"));
			Gui.click(dialog, "Ok");
		} else {
			Gui.pressEscape(Gui.onEdt(dialog::getFocusOwner));
		}
	}
}
