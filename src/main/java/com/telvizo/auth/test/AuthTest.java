package com.telvizo.auth.test;

import com.telvizo.auth.ldap.LdapUtil;
import com.cenqua.shaj.Shaj;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Console;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import net.sf.jpam.Pam;

/*
 * @(#) AuthTest.java
 * This class is a Domain Authentication test utility where the user is prompted
 * to enter his/her test credentials in a Windows or Unix based operating system.
 * An op-file is created for further reference and debugging incase of failed authentication.
 * The attributes of this class are :
 * prop 	   : Properties - stores the info in CGHAnalytics.properties and is 
 * 				used by the instance methods.
 * printer	   : MyPrintStream - a printstream object used for stdout and an op-file.
 * 
 * The methods in this class are :
 * getUserDomain,
 * getUserDNSDomain,
 * getLogonServer: methods for getting environment information.
 */

public class AuthTest{

	/** Creating Properties Object */
	private static Properties prop = new Properties();
	
	/**Creating an object for printing purpose*/
	private static MyPrintStream printer = new MyPrintStream(System.out);
	
	public static void main(String args[]){
		// Domain and user name are read as UTF-8 from standard input; the password is read through
		// the console instead so it is not echoed.
		BufferedReader stdIn = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

		String userDomain = null, userName = null, userPassword = null;
		String userBuffer = null;
		Boolean shajAuthResult = null;
		Boolean jpamAuthResult = null;
		
		// Collecting user input - domain/machine name, user name and password.
		// Writing domain/machine name and user name to the op-file as well.
		
		try{
			printer.print("\nEnter user domain/machine : ");
			userDomain = stdIn.readLine();
			// printRead writes only to auth_test.txt because the typed text is already on screen.
			// The password is never passed to printer.
			printer.printRead(userDomain);
			
			printer.print("Enter user name           : ");
			userName = stdIn.readLine();
			printer.printRead(userName);
			
			// System.console() returns null when the JVM has no interactive terminal, for example
			// with redirected input; the password is then read from standard input like the rest.
			Console cons = System.console();
			printer.print("Enter user password       : ");
			char[] pwd;
			if (cons != null) {
				pwd = cons.readPassword();
			} else {
				String pwdLine = stdIn.readLine();
				pwd = pwdLine == null ? null : pwdLine.toCharArray();
			}
			// readPassword returns null at end of stream; userPassword then stays null and is
			// passed on to every check as null.
			if (pwd != null){
				userPassword = new String(pwd);
			}
		} catch (IOException e){
			printer.print("\nIO Exception");
			// Ends with status -1 before any configuration is read.
			System.exit(-1);
		}
		
		/* 
		 * Loading CGHAnalytics.properties (if it exists) to over-ride 
		 * the info collected from Environment Variables 
		 */
		String config_file = "./config/CGHAnalytics.properties";
		FileInputStream propFile= null;
		
		// The file is read after the prompts but before the getters below, which consult prop.
		try {
			File file = new File(config_file);
			if (file.exists())
			{
				propFile = new FileInputStream(file);
	            prop.load(propFile);			
			}
			else
			{
				printer.print("\nCGHAnalytics.properties file not found!. Loading default values.");
			}

		} catch (FileNotFoundException e) {
			printer.print("\nCGHAnalytics.properties file not found! Loading default values.");
			
		} catch (IOException e) {
			printer.print("\nIO Exception!");
		} finally {
			if (propFile != null)
				try {
					propFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
		
		// Checking Operating System and Architecture
		boolean isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
        // Matching is by name prefix, so "Windows 10" and "Mac OS X" both qualify. Any other
        // system skips the native tests at the end.
        boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
        printer.print("\n\nSystem details : \n");
        printer.print("Operating System    :"+System.getProperty("os.name"));
        printer.print("Operating Version   :"+System.getProperty("os.version"));
        printer.print("\nOS Architecture   :"+System.getProperty("os.arch"));
        // PROCESSOR_ARCHITECTURE is normally set only on Windows; elsewhere this line shows null.
        printer.print("\nProcessor Architecture:"+System.getenv().get("PROCESSOR_ARCHITECTURE"));
        
        // Checking user domain/machine accessibility
        printer.print("\n\nChecking accessibility of "+userDomain+" ...");
        // If the entered domain equals this machine's USERDOMAIN (case ignored), reachability is
        // judged only by whether USERDNSDOMAIN is set. Otherwise the entry counts as accessible
        // only when it equals the local host name.
        if (userDomain != null && userDomain.equalsIgnoreCase(System.getenv().get("USERDOMAIN"))) {
            if (System.getenv().get("USERDNSDOMAIN") == null) {
                printer.print("\n" + userDomain + " is inaccessible.");
            }
            else {
                printer.print("\n" + userDomain + " is accessible.");
            }
        }
        else {
            try {
                // getLocalHost throws UnknownHostException when the local host name cannot be
                // resolved.
                if(userDomain != null && userDomain.equalsIgnoreCase(InetAddress.getLocalHost().getHostName())){
                    printer.print(userDomain + " is a local machine.");
                    printer.print(userDomain + " is accessible.");
                }
                else{
                    printer.print(userDomain + " is inaccessible.");
                }
            } 
            catch (UnknownHostException e) {
                printer.print("Error getting host information");
            }
        }
        
        printer.print("\n\nDomain Attributes Properties : \n");
        printer.print("\nOBJECT_CLASS : " + prop.getProperty("OBJECT_CLASS", "objectClass"));
        printer.print("\nFIRST_NAME   : " + prop.getProperty("FIRST_NAME", "givenName"));
        printer.print("\nLAST_NAME    : " + prop.getProperty("LAST_NAME", "sn"));
        printer.print("\nOS_LOGIN_ID  : " + prop.getProperty("OS_LOGIN_ID",  "sAMAccountName"));
        printer.print("\nUSER_EMAIL   : " + prop.getProperty("USER_EMAIL",  "mail"));
        printer.print("\nNote: These properties are configurable through CGHAnalytics.properties");
        
        // Collecting Environment and additional information which may be needed to locate LDAP server.
        String logonServer = getLogonServer();
        String userDNSDomain = getUserDNSDomain();
        String userDomainFromEnv = getUserDomain();
        
        printer.print("\n\nLDAP Properties : \n");
        if(userDNSDomain == null){
            printer.print("\nSystem cannot find any LDAP server. \n");
        }
        else if (userDNSDomain.equals("")){
            printer.print("\nSystem is probably connected to a WorkGroup computer. Cannot find LDAP server.");
        }
        else{
            printer.print("\nSystem is connected to a LDAP server.");
        }
        
        //Creating a global and domain specific address string.
        String global_context_address = "ldap://" + prop.getProperty("LDAP_SERVER", logonServer) + "." + prop.getProperty("USER_DNS_DOMAIN", userDNSDomain) + ":" + prop.getProperty("GLOBAL_CATLOG_SERVER_PORT", "3268");
        String domain_context_address = "ldap://" + prop.getProperty("LDAP_SERVER", logonServer) + "." + prop.getProperty("USER_DNS_DOMAIN", userDNSDomain) + ":" + prop.getProperty("LDAP_PORT", "389");
        
        if(userDomainFromEnv != null){
            printer.print("\nUSER_DOMAIN                    : " + prop.getProperty("USER_DOMAIN", userDomainFromEnv));
        }
        else{
            printer.print("\nUSER_DOMAIN                    : ");
        }
        if (logonServer != null){
            printer.print("\nLDAP_SERVER                    : " + prop.getProperty("LDAP_SERVER", logonServer));
        }
        else{
            printer.print("\nLDAP_SERVER                    : ");
        }
        if(userDNSDomain != null){
            printer.print("\nUSER_DNS_DOMAIN      : " + prop.getProperty("USER_DNS_DOMAIN", userDNSDomain));
        }
        else{
            printer.print("\nUSER_DNS_DOMAIN      : ");
        }
        printer.print("\nGLOBAL_CATLOG_SERVER_PORT      : " + prop.getProperty("GLOBAL_CATLOG_SERVER_PORT", "3268"));
        printer.print("\nLDAP_PORT                      : " + prop.getProperty("LDAP_PORT", "389"));
        
        // Printed only when both parts are known, to avoid showing "null" inside an address.
        if((userDNSDomain != null) && (logonServer != null)){
            printer.print("\nGlobal context LDAP address is : " + global_context_address);
            printer.print("\nDomain context LDAP address is : " + domain_context_address);
        }
        printer.print("\nNote : To override these address add property LDAP_SERVER, USER_DOMAIN, USER_DNS_DOMAIN" +
        		" in CGHAnalytics.properties");       
        
        // Performing Auth tests and printing result.
        printer.print("\n\nDomain Authentication : ");
        // A null result is treated as failure.
        Boolean result = LdapUtil.authenticate(userDomain, userName, userPassword);
        if(result !=null && result){
            printer.println(userDomain + "\\" + userName + " : Domain Authentication returned true");
        }
        else{
            printer.println(userDomain + "\\" + userName + " : Domain Authentication returned false");
            // These hints use the same null and empty distinction as the LDAP Properties section
            // above.
            if(userDNSDomain == null){
                printer.print("\nPossible reason    : Could not find any LDAP server for Domain Authentication");
            }
            else if(userDNSDomain.equals("")){
                printer.print("\nPossible reason    : User credentials belong to a WorkGroup");
            }
        }
        if(isWindows){
            // For windows, using Shaj API for authentication.
        	printer.print("\n\nShaj Authentication : ");
        	try{
        		// UnsatisfiedLinkError is raised when the native Shaj library cannot be loaded.
        		// shajAuthResult then stays null and is reported as false.
        		shajAuthResult = Shaj.checkPassword(userDomain, userName, userPassword);
        	}
        	catch(java.lang.UnsatisfiedLinkError t){
        		printer.print("Unsatisfied Link Error. Invalid Shaj dll.");
        	}
            if(shajAuthResult != null && shajAuthResult){
                printer.println(userDomain + "\\" + userName + " : Shaj Authentication returned true");
            }
            else{
                printer.println(userDomain + "\\" + userName + " Shaj Authentication returned false");
            }
        }
        else if(isMac){
            // For Mac, using Jpam API for authentication.
        	File jpamfile = new File("/etc/pam.d/net-sf-jpam");
        	printer.print("\n\nJPam Authentication : ");
        	printer.print("Checking for net-sf-jpam file in /etc/pam.d");
        	// The file's contents are only printed to help diagnose problems; the PAM call below
        	// runs whether or not the file exists.
        	if(jpamfile.exists()){
        		printer.print("net-sf-jpam file exists in /etc/pam.d");
        		// the streams are closed automatically after use
        		try(FileInputStream fis = new FileInputStream(jpamfile);
        		    // buffer the input stream for efficiency
        		    BufferedInputStream bis = new BufferedInputStream(fis);
        		    DataInputStream dis = new DataInputStream(bis)){
        		    
        		 // dis.available() returns 0 if the file does not have more lines.
        		    while (dis.available() != 0) {
        		    
        		    // this statement reads the line from the file and print it to
        		      // the console.
        		      printer.print(dis.readLine());
        		    }
        		}
        		catch (FileNotFoundException e1){
        			printer.print("File Not Found Exception while reading net-sf-jpam : " + e1.getMessage());
        		}
        		catch (IOException e2){
        			printer.print("IO Exception while reading net-sf-jpam : " + e2.getMessage());
        		}
        	}
        	else{
        		printer.print("\nnet-sf-jpam file does not exist in /etc/pam.d");
        	}
        		
        	try{
        		Pam pam = new Pam();
        		if(userDomain != null && (userDomain.equals("")||userDomain.equals(userName))){
        			jpamAuthResult = pam.authenticateSuccessful(userName, userPassword);
        		}
        		else{
        			jpamAuthResult = pam.authenticateSuccessful(userDomain+"\\"+userName, userPassword);
        		}
        	}
        	catch(java.lang.UnsatisfiedLinkError t){
        		printer.print("Unsatisfied Link Error. Invalid JPam jnilib file.");
        	}
            // Boolean.TRUE.equals treats a null result, left by a link error, as false.
            if(Boolean.TRUE.equals(jpamAuthResult)) {
                printer.println(userDomain + "\\" + userName + " : JPam Authentication returned true");
            }
            else{
                printer.println(userDomain + "\\" + userName + " JPam Authentication returned false");
            }
        }
	}
	
	/**
	 * Method to get user domain information
	 */
	public static String getUserDomain() {
		Map<String, String> env = System.getenv();
		String userDomain = env.get("USERDOMAIN");
		// A USER_DOMAIN property wins unchanged; otherwise USERDOMAIN is lowercased. The process
		// exits with status 0 when neither is present.
		String userDomainFromProperty = prop.getProperty("USER_DOMAIN");
		if(userDomain == null && userDomainFromProperty == null){
			printer.print("\n\nCannot get USER_DOMAIN information from the system." +
					" Add This Property in CGHAnalytics.properties\n");
			System.exit(0);
		}
		if(userDomain != null && userDomainFromProperty == null){
		userDomainFromProperty = userDomain.toLowerCase(); 
		}
		return userDomainFromProperty;
	}
	 
	/**
	 * Method to get user dns domain information
	 * This information maybe be empty depending on the LDAP server used
	 */
	public static String getUserDNSDomain() {
		Map<String, String> env = System.getenv();
		String userDNSDomain = env.get("USERDNSDOMAIN");
		String userDNSDomainFromProperty = prop.getProperty("USER_DNS_DOMAIN");
		// No exit here; null is returned when neither source is set.
		if(userDNSDomain == null && userDNSDomainFromProperty == null){
			printer.print("\n\nCannot get USER_DNS_DOMAIN information from the system." +
					" Add This Property in CGHAnalytics.properties. Ignore it if you wish to authenticate only local user\n");
		}
		if(userDNSDomain != null && userDNSDomainFromProperty == null){
			userDNSDomainFromProperty = userDNSDomain.toLowerCase(); 
			}
		return userDNSDomainFromProperty;
	}
	
	/**
	 * Method to get login server information
	 */
	public static String getLogonServer() {
		Map<String, String> env = System.getenv();
		String logonServer = env.get("LOGONSERVER");
		String logonServerFromProperty = prop.getProperty("LDAP_SERVER");
		if(logonServer == null && logonServerFromProperty == null){
			printer.print("\n\nCannot get LDAP_SERVER information from the system." +
					" Add This Property in CGHAnalytics.properties\n");
			System.exit(0);
		}
		if(logonServer != null && logonServerFromProperty == null){
			logonServerFromProperty = logonServer.toLowerCase();
		        // Strips the two leading backslashes, so \\DC01 becomes dc01. A value shorter than
		        // two characters throws StringIndexOutOfBoundsException.
		        logonServerFromProperty = logonServerFromProperty.substring(2);
			}
		return logonServerFromProperty;
	}	
}
