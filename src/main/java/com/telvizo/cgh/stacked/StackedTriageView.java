package com.telvizo.cgh.stacked;

/**
 * The triage view of records. No triage view opens in this program.
 */
public class StackedTriageView {

	private static final StackedTriageView INSTANCE = new StackedTriageView();

	private final StackedMediator stackedMediator = new StackedMediator();

	private StackedTriageView() {
	}

	public static StackedTriageView getInstance() {
		return INSTANCE;
	}

	public StackedMediator getStackedMediator() {
		return stackedMediator;
	}
}
