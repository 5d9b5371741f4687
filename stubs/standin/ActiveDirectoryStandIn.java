/*
 * STAND-IN for the Active Directory domain controller that the program signs users in against
 * and looks domain users up in. It is UnboundID's in-memory LDAP server holding the users of
 * stubs/ad/users.ldif, listening on the domain port (LDAP_PORT) and the global catalog port
 * (GLOBAL_CATLOG_SERVER_PORT) of config/CGHAnalytics.properties, with StartTLS on a certificate
 * it makes for <LDAP_SERVER>.<USER_DNS_DOMAIN>. It writes the trust store that a client JVM
 * needs (-Djavax.net.ssl.trustStore=target/ad-stand-in/truststore.jks) and takes binds as
 * Active Directory does, with "login@DOMAIN" for the name, and a name with an empty password as
 * an anonymous bind.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;
import com.unboundid.util.ssl.cert.ManageCertificates;

public class ActiveDirectoryStandIn {

	public static final File FOLDER = new File("target/ad-stand-in");
	public static final File TRUST_STORE = new File(FOLDER, "truststore.jks");
	private static final char[] STORE_PASSWORD = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start();
		System.out.println("Active Directory stand-in listening on ports " + server.getListenPort("domain") + " and "
				+ server.getListenPort("gc") + "; trust store " + TRUST_STORE);
		Thread.currentThread().join();
	}

	/** Starts the server as config/CGHAnalytics.properties describes it. */
	public static InMemoryDirectoryServer start() throws IOException, GeneralSecurityException, LDAPException {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("config/CGHAnalytics.properties")) {
			settings.load(in);
		}
		String dnsDomain = settings.getProperty("USER_DNS_DOMAIN");
		String host = settings.getProperty("LDAP_SERVER") + "." + dnsDomain;
		String baseDN = "dc=" + dnsDomain.replace(".", ",dc=");

		File keyStore = makeStores(host);
		SSLUtil serverSSL = new SSLUtil(new KeyStoreKeyManager(keyStore, STORE_PASSWORD, "PKCS12", "server"),
				new TrustAllTrustManager());
		InetAddress loopback = InetAddress.getLoopbackAddress();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		config.setSchema(null);
		config.setListenerConfigs(
				InMemoryListenerConfig.createLDAPConfig("domain", loopback,
						Integer.parseInt(settings.getProperty("LDAP_PORT")), serverSSL.createSSLSocketFactory()),
				InMemoryListenerConfig.createLDAPConfig("gc", loopback,
						Integer.parseInt(settings.getProperty("GLOBAL_CATLOG_SERVER_PORT")),
						serverSSL.createSSLSocketFactory()));
		ActiveDirectoryBinds binds = new ActiveDirectoryBinds(baseDN);
		config.addInMemoryOperationInterceptor(binds);

		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		binds.server = server;
		server.importFromLDIF(true, new File("stubs/ad/users.ldif"));
		server.startListening();
		return server;
	}

	/** A key store with a new certificate for the host, and a trust store holding that certificate. */
	private static File makeStores(String host) throws IOException, GeneralSecurityException {
		FOLDER.mkdirs();
		File keyStore = new File(FOLDER, "keystore.p12");
		keyStore.delete();
		ResultCode result = ManageCertificates.main(null, null, System.err, "generate-self-signed-certificate",
				"--keystore", keyStore.getPath(), "--keystore-password", new String(STORE_PASSWORD),
				"--keystore-type", "PKCS12", "--alias", "server", "--subject-dn", "CN=" + host,
				"--subject-alternative-name-dns", host, "--days-valid", "3650");
		if (result != ResultCode.SUCCESS) {
			throw new IOException("Could not make the certificate: " + result);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			keys.load(in, STORE_PASSWORD);
		}
		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(null, null);
		trust.setCertificateEntry(host, keys.getCertificate("server"));
		try (FileOutputStream out = new FileOutputStream(TRUST_STORE)) {
			trust.store(out, STORE_PASSWORD);
		}
		return keyStore;
	}

	/** Turns an Active Directory bind name, "login@DOMAIN", into the DN of the user with that login. */
	private static class ActiveDirectoryBinds extends InMemoryOperationInterceptor {

		private final String baseDN;
		private InMemoryDirectoryServer server;

		ActiveDirectoryBinds(String baseDN) {
			this.baseDN = baseDN;
		}

		@Override
		public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
			SimpleBindRequest bind = request.getRequest();
			String name = bind.getBindDN();
			if (bind.getPassword().getValueLength() == 0) {
				request.setRequest(new SimpleBindRequest());
			} else if (name.contains("@") && !name.contains("=")) {
				String login = name.substring(0, name.indexOf('@'));
				SearchResultEntry user = server.searchForEntry(baseDN, SearchScope.SUB,
						Filter.createEqualityFilter("sAMAccountName", login));
				String userDN = user != null ? user.getDN() : "cn=" + Filter.encodeValue(login) + "," + baseDN;
				request.setRequest(new SimpleBindRequest(userDN, bind.getPassword().getValue()));
			}
		}
	}
}
