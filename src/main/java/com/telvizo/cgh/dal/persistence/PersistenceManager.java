package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;

/**
 * The program's way to its data: each call names the entity ("Users"), a key, the operation and
 * its argument, and goes to the persistence type in use.
 */
public class PersistenceManager {

	private static final PersistenceManager REFERENCE = new PersistenceManager();

	private PersistenceManager() {
	}

	public static PersistenceManager getReference() {
		return REFERENCE;
	}

	public Object getValue(String entity, Object key, String operation, Object argument)
			throws CGHException, IncompleteImportException {
		return AbstractPersistenceType.getInstance().getValue(entity, key, operation, argument);
	}

	public void setValue(String entity, Object key, String operation, Object value, Object value2) throws CGHException {
		AbstractPersistenceType.getInstance().setValue(entity, key, operation, value, value2);
	}
}
