/*
 * STAND-IN for the licence server that the program asks for a licence after a login. It always
 * refuses: nothing makes it grant a licence.
 */
package standin;

public class LicenseServer {

	private LicenseServer() {
	}

	/** Asks for a licence of the product for the user on the machine; gives the refusal. */
	public static String request(String product, String user, String machine) {
		return "The licence server refused: no licence of " + product + " is available for " + user + " on " + machine
				+ ".";
	}
}
