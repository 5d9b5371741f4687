/*
 * Checks application startup: the login screen and its contents, each login refusal, the workflow
 * login that opens no window, and the main window's admin menu. The first two tests start
 * StartDriver in a child JVM with USERDOMAIN set, then read its printed lines and exit status. The
 * last two tests run in this JVM. The menu test sets CGHUIManager.frame back to null at the end,
 * so later tests start without a frame.
 */
package com.telvizo.cgh.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.earray.platform.util.SpringFramework;
import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.Jvm;
import com.telvizo.testsupport.ScreenTest;

class CGHApplicationTest extends ScreenTest {

	private static Jvm.Result start(String whatToDo) throws Exception {
		// USERDOMAIN set to corp makes CORP the first entry in the login screen's domain list.
		return Jvm.run(Jvm.command(List.of(), StartDriver.class.getName(), whatToDo), Map.of("USERDOMAIN", "corp"));
	}

	@Test
	void opensTheLoginScreenAndEndsWithStatusOneOnCancel() throws Exception {
		Jvm.Result run = start("look");
		String host = InetAddress.getLocalHost().getHostName().toUpperCase();
		// The user field is filled from the system user name, lower-cased.
		assertTrue(run.output().contains("user: " + System.getProperty("user.name").toLowerCase() + "\n"), run.output());
		// Domains are joined with ";" and the list ends with one.
		assertTrue(run.output().contains("domains: CORP;" + host + ";\n"));
		assertTrue(run.output().contains("header: http://www.contoso.example/\n"));
		assertTrue(run.output().contains("video: Getting started with CytoDx = https://www.contoso.example/videos/getting-started\n"
				+ "video: Analyzing samples = https://www.contoso.example/videos/analyze-samples\n"
				+ "video: Reviewing results in triage = https://www.contoso.example/videos/review-in-triage\n"));
		assertTrue(run.output().contains("news: CytoDx News and Updates\n"));
		// The driver lists components changed off the event dispatch thread, and the empty list
		// means none were.
		assertTrue(run.output().contains("changed off the event thread: []\n"), run.output());
		// Cancel and Escape each end the process with status 1.
		assertEquals(1, run.status());
		assertEquals(1, start("escape").status());
	}

	@Test
	void logsInOnlyAKnownEnabledUserWithRolesAndEndsAtTheLicenceCheck() throws Exception {
		// The inserted user has an empty role list, which produces the no-role refusal.
		Database.jdbc().update("INSERT INTO users (user_id, login_name, domain_name, role_ids) VALUES ('U000005', 'lchen', 'CORP', '')");
		Jvm.Result run = start("login");
		// Each line is the name tried and the answer it got. The refusals come before one login
		// that passes, builds the profile, and then stops at the licence check.
		assertTrue(run.output().contains(": User name or password cannot be blank !\n"
				+ "mjones: Authentication is not available on this platform.\n"
				+ "nobody: The user is not registered in this application. Please contact the system administrator.\n"
				+ "akumar: The user is disabled. Please contact the system administrator.\n"
				+ "lchen: No role is assigned to the user. Please contact the system administrator.\n"
				+ "bwilson: asked again\n"
				+ "profile: CORP\\mjones U000002 [Lab Director, Technician]\n"
				+ "CORP\\mjones: The licence server refused: no licence of CytoDx is available for CORP\\mjones on "),
				run.output());
		// The run ends with status 255 after the licence refusal.
		assertEquals(255, run.status());
		// Every attempt is recorded in connected_users under the name typed, and the passing one
		// under domain and name. None of them writes a users log row.
		assertEquals(List.of("CORP\\mjones", "akumar", "bwilson", "lchen", "mjones", "nobody"), Database.jdbc().queryForList(
				"SELECT user_name FROM connected_users WHERE user_name <> '' ORDER BY user_name", String.class));
		assertEquals("[]", Database.usersLog());
	}

	@Test
	void aWorkflowLoginOpensNoWindow() throws Exception {
		// The profile is cleared first so the check shows the workflow login set it.
		SpringFramework.getInstance().addToApplicationContext("earrayUserProfile", null);
		// The id is found even though the name's case differs. The name keeps its case in the
		// profile, and the password is stored encrypted.
		CGHApplication.main(new String[] { "--workflow", "CORP", "MJones", "secret" });
		AuthUserProfileBean profile = (AuthUserProfileBean) SpringFramework.getInstance().getAttribute("earrayUserProfile");
		assertEquals("U000002", profile.getApplicationUsrId());
		assertEquals("MJones", profile.getUserName());
		assertEquals("secret", CytoUtil.decryptPass(profile.getUserPassword()));
		// No window other than the main frame may be showing.
		for (Window window : Window.getWindows()) {
			assertFalse(window.isShowing() && window != CGHUIManager.frame);
		}
	}

	@Test
	void behindTheLicenceCheckTheMainWindowOpensWithTheAdminMenu() {
		Gui.run(CGHApplication::openMainWindow);
		JFrame frame = CGHUIManager.frame;
		assertTrue(Gui.onEdt(frame::isShowing));
		// Menu 0 is the admin menu, and its first two items open the two dialogs.
		JMenu admin = frame.getJMenuBar().getMenu(0);
		JMenuItem usersAndRoles = admin.getItem(0);
		JMenuItem applySettings = admin.getItem(1);
		assertTrue(usersAndRoles.isEnabled() && applySettings.isEnabled());
		Gui.later(usersAndRoles::doClick);
		Gui.closeWindow(Gui.dialog("Users and Roles"));
		Gui.later(applySettings::doClick);
		Gui.closeWindow(Gui.dialog("Apply User Settings"));

		// After logging in as the third user and updating the menu, both items turn off.
		Database.logIn("U000003", "bwilson");
		Gui.run(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().updateComponantDependsOnLicenseAndDesignation(true, null));
		assertFalse(usersAndRoles.isEnabled() || applySettings.isEnabled());
		// Disposing the frame and clearing the field keeps this window out of later tests.
		Gui.run(frame::dispose);
		CGHUIManager.frame = null;
	}
}
