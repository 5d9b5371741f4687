package com.telvizo.cgh.exception;

/**
 * Checked exception of the CGH program. It wraps the failure that caused it, optionally with a
 * numeric error code.
 */
public class CGHException extends Exception {

	private static final long serialVersionUID = 1L;

	public CGHException(Throwable cause) {
		super(cause);
	}

	public CGHException(int code, Throwable cause) {
		super("Error " + code + ": " + cause, cause);
	}
}
