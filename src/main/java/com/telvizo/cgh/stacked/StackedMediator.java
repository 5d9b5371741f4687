package com.telvizo.cgh.stacked;

import com.telvizo.cgh.dal.entity.Record;

/**
 * What the triage view has selected.
 */
public class StackedMediator {

	private Record selectedRecord;

	public Record getSelectedRecord() {
		return selectedRecord;
	}
}
