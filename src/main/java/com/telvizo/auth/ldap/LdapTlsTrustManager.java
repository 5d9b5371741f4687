/*
 * Declares a class with no members, so it holds no state or logic.
 */
package com.telvizo.auth.ldap;

public class LdapTlsTrustManager {

}
