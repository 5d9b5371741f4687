/*
 * Checks ElectronicSignature.authenticate: its return code, the workspace flag it sets, and the
 * log rows it writes. sign runs the call off the test thread with CompletableFuture, so the test
 * can fill in or cancel the signature dialog and then read the result with get. With the bypass
 * on, a non-empty password gives 1. An empty password, or any password without the bypass on this
 * platform, fails with a message and a log row. Cancel gives 0.
 */
package com.telvizo.auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.testsupport.Database;
import com.telvizo.testsupport.Gui;
import com.telvizo.testsupport.ScreenTest;
import com.telvizo.testsupport.Settings;

class ElectronicSignatureTest extends ScreenTest {

	private static CompletableFuture<Integer> sign(String action) {
		return CompletableFuture.supplyAsync(() -> ElectronicSignature.authenticate(action));
	}

	@Test
	void aPasswordPassesWithTheBypassOn() throws Exception {
		Settings.bypass(true);
		CompletableFuture<Integer> result = sign("Add User");
		Gui.sign("anything");
		assertEquals(1, result.get());
		// A passing signature also sets the workspace flag to 1.
		assertEquals(1, WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_VALID_DIGITAL_SIGNATURE));
	}

	@Test
	void anEmptyPasswordNeverPassesAndARefusalIsLogged() throws Exception {
		Settings.bypass(true);
		CompletableFuture<Integer> result = sign("Add User");
		Gui.sign("");
		// After a failure the signature dialog stays open for another try, and cancelling it ends
		// with 0.
		Gui.answer("The electronic signature for \"Add User\" failed.", "OK");
		Dialog signature = Gui.dialog("Electronic Signature");
		Gui.click(signature, "Cancel");
		assertEquals(0, result.get());
		// The flag becomes 2 after a failure, while the return value is 0.
		assertEquals(2, WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_VALID_DIGITAL_SIGNATURE));
		assertEquals("[U000001|Add User Failed|CORP\\jsmith]", Database.usersLog());
	}

	@Test
	void withoutTheBypassLinuxRefusesEveryPassword() throws Exception {
		CompletableFuture<Integer> result = sign("Modify User Role");
		Gui.sign("Passw0rd!");
		Gui.answer("The electronic signature for \"Modify User Role\" failed.", "OK");
		Gui.click(Gui.dialog("Electronic Signature"), "Cancel");
		assertEquals(0, result.get());
		assertEquals("[U000001|Modify User Role Failed|CORP\\jsmith]", Database.usersLog());
	}

	@Test
	void cancelGivesZero() throws Exception {
		CompletableFuture<Integer> result = sign("Disable");
		Gui.click(Gui.dialog("Electronic Signature"), "Cancel");
		assertEquals(0, result.get());
		// Cancelling without trying logs nothing.
		assertEquals("[]", Database.usersLog());
	}
}
