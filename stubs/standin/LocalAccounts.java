/*
 * STAND-IN for the operating system's own sign-in (Windows through Shaj, macOS through PAM),
 * which this machine does not offer to the program. The accounts are the name=password lines of
 * stubs/accounts.properties, read from the working directory.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class LocalAccounts {

	private LocalAccounts() {
	}

	/** Whether the password is the account's; a "DOMAIN\" before the name is ignored. */
	public static boolean check(String userName, String password) {
		if (userName == null || password == null) {
			return false;
		}
		String name = userName.substring(userName.lastIndexOf('\\') + 1).toLowerCase();
		Properties accounts = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/accounts.properties")) {
			accounts.load(in);
		} catch (IOException e) {
			return false;
		}
		return password.equals(accounts.getProperty(name));
	}
}
