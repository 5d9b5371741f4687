package com.telvizo.cgh.application.framework;

import javax.swing.JFrame;

/**
 * The program's main window and its menu bar.
 */
public class CGHUIManager {

	/** The main window, the parent of the program's dialogs. */
	public static JFrame frame;

	private static CGHUIManager instance;

	private CytoUpdatedMenuBar menuBar;

	private CGHUIManager() {
	}

	public static synchronized CGHUIManager getInstance() {
		if (instance == null) {
			instance = new CGHUIManager();
		}
		return instance;
	}

	public static JFrame getParentComponent() {
		return frame;
	}

	public synchronized CytoUpdatedMenuBar getCytoUpdatedMenuBar() {
		if (menuBar == null) {
			menuBar = new CytoUpdatedMenuBar();
		}
		return menuBar;
	}
}
