/*
 * STAND-IN for JIDE's commercial OutlookTabbedPane, which is not served here: a plain Swing
 * tabbed pane; the chevron it can hide does not exist in it.
 */
package com.jidesoft.pane;

import javax.swing.JTabbedPane;

public class OutlookTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public OutlookTabbedPane() {
		super(LEFT);
	}

	public void setChevronVisible(boolean visible) {
	}
}
