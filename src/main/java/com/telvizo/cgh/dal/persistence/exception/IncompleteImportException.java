package com.telvizo.cgh.dal.persistence.exception;

/**
 * Thrown by the persistence layer when data was only partly imported.
 */
public class IncompleteImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompleteImportException(String message) {
		super(message);
	}
}
