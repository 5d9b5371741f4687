/*
 * Wraps a command string in a PrivilegedAction whose run ignores it and returns null.
 */
package com.telvizo.auth.authorization;

import java.security.PrivilegedAction;

public class LoginAction implements PrivilegedAction {
	String Command;

	public LoginAction( String Command )
	{
		this.Command = Command;
	}

	@Override
	public Object run() {
		return null;
	}
}
