package com.telvizo.cgh.dal.entity;

import org.apache.log4j.Logger;

/**
 * A record of aberrations in the triage view.
 */
public class AberrationRecord extends Record {

	private static Logger objLogger = Logger.getLogger(AberrationRecord.class.getName());

	/** Logs a change of the record's triage state, such as "CheckOutFail". */
	public void createLogsForTriageStateChangeOperation(String operation) {
		objLogger.info("Triage state change of record " + this + ": " + operation);
	}
}
