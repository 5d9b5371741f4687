package com.telvizo.auth.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/*
 * @(#) AuthLDAPInfo.java
 * This class is a Domain Authentication test utility for collecting information on the user 
 * domain and returning the LDAP information which can be used during the 
 * authentication process. An op-file is created for further reference and 
 * debugging incase of failed authentication.
 * 
 * The attributes of this class are :
 * prop 	   : Properties - stores the info in CGHAnalytics.properties and is 
 * 				used by the instance methods.
 * printer	   : MyPrintStreamForInfo - a printstream object used for an op-file.
 * 
 * The methods in this class are :
 * main		   : Auth test utility for collecting info on user domain.
 * getUserDomain,
 * getUserDNSDomain,
 * getLogonServer: methods for getting environment information.
 */
 
public class AuthLDAPInfo {
	
	/** Creating Properties Object */
	private  static Properties prop = new Properties();
	
	/** Creating an object for printing purpose */
	private  static MyPrintStreamForInfo printer = new MyPrintStreamForInfo(System.out);
	
	/* 
     	This class is an Auth Test Utility. An op-file is created for further 
     	reference and debugging incase of failed authentication.
     */
	public static void main(String args[]){
		
		/* 
		 * Loading CGHAnalytics.properties (if it exists) to over-ride 
		 * the info collected from Environment Variables 
		 */
		String config_file = "./config/CGHAnalytics.properties";
		// Stays null unless the file is actually opened, so the finally block closes only a stream
		// that exists.
		FileInputStream propFile= null;
		
		try {
			File file = new File(config_file);
			// When the file is absent, prop stays empty and every getProperty call below falls
			// back to its default or to the environment value.
			if (file.exists())
			{
				propFile = new FileInputStream(file);
	            prop.load(propFile);			
			}
			else
			{
				printer.print("\nCGHAnalytics.properties file not found! Loading Default Values.");
			}

		} catch (FileNotFoundException e) {
			// This can still be thrown when the path exists but cannot be opened for reading, such
			// as a directory or an unreadable file.
			printer.print("\nCGHAnalytics.properties file not found! Loading Default Values.");
			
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

        printer.print("\n\n\nDomain Attributes Properties : \n");
        // The second argument is the attribute name used when the property is not set; a value in
        // the file replaces it.
        printer.print("\nOBJECT_CLASS \t:  " + prop.getProperty("OBJECT_CLASS", "objectClass"));
        printer.print("\nFIRST_NAME   \t:  " + prop.getProperty("FIRST_NAME", "givenName"));
        printer.print("\nLAST_NAME \t:  " + prop.getProperty("LAST_NAME", "sn"));
        printer.print("\nOS_LOGIN_ID \t:  " + prop.getProperty("OS_LOGIN_ID",  "sAMAccountName"));
        printer.print("\nUSER_EMAIL \t:  " + prop.getProperty("USER_EMAIL",  "mail"));
        printer.print("\nNote: These properties are configurable through CGHAnalytics.properties");
       
        // Collecting Environment and additional information which may be needed to locate LDAP server.
        String logonServer = getLogonServer();
        String userDNSDomain = getUserDNSDomain();
        String userDomain = getUserDomain();
        
        printer.print("\n\nLDAP Properties : \n");
        // null means neither USERDNSDOMAIN nor USER_DNS_DOMAIN is set; an empty string means one
        // of them is set but empty.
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
            
        if(userDomain != null){
            printer.print("\nUSER_DOMAIN                    : " + prop.getProperty("USER_DOMAIN", userDomain));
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
            printer.print("\nUSER_DNS_DOMAIN \t       : " + prop.getProperty("USER_DNS_DOMAIN", userDNSDomain));
        }
        else{
            printer.print("\nUSER_DNS_DOMAIN \t       : ");
        }
        printer.print("\nGLOBAL_CATLOG_SERVER_PORT      : " + prop.getProperty("GLOBAL_CATLOG_SERVER_PORT", "3268"));
        printer.print("\nLDAP_PORT                      : " + prop.getProperty("LDAP_PORT", "389"));
        
        
        // The addresses are printed only when both parts are known, since either one being null
        // would appear as "null" inside the address.
        if((userDNSDomain != null) && (logonServer != null)){
            printer.print("\nGlobal context LDAP address is : " + global_context_address);
            printer.print("\nDomain context LDAP address is : " + domain_context_address);
        }
        printer.print("\nNote : To override these address add property LDAP_SERVER, USER_DOMAIN, USER_DNS_DOMAIN" +
        		" in CGHAnalytics.properties");       
	}
	
	/**
	 * Method to get user domain information
	 */
	public static String getUserDomain() {
		// A USER_DOMAIN property wins and is returned as written. Otherwise the USERDOMAIN
		// variable is lowercased, so CORP becomes corp.
		Map<String, String> env = System.getenv();
		String userDomain = env.get("USERDOMAIN");
		String userDomainFromProperty = prop.getProperty("USER_DOMAIN");
		if(userDomain == null && userDomainFromProperty == null){
			printer.print("\n\nCannot get USER_DOMAIN information from the system." +
					" Add This Property in CGHAnalytics.properties\n");
			// The exit status is 0 even though no value was found.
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
		// Unlike the other two getters this does not exit; callers handle a null return.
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
		// LDAP_SERVER from the file is returned as written, with no lowercasing or stripping.
		String logonServerFromProperty = prop.getProperty("LDAP_SERVER");
		if(logonServer == null && logonServerFromProperty == null){
			printer.print("\n\nCannot get LDAP_SERVER information from the system." +
					" Add This Property in CGHAnalytics.properties\n");
			System.exit(0);
		}
		if(logonServer != null && logonServerFromProperty == null){
			logonServerFromProperty = logonServer.toLowerCase();
		        // Drops the first two characters, the leading backslashes of a value such as
		        // \\DC01, leaving dc01. A value shorter than two characters throws
		        // StringIndexOutOfBoundsException.
		        logonServerFromProperty = logonServerFromProperty.substring(2);
			}
		return logonServerFromProperty;
	}	
}
