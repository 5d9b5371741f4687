package com.telvizo.cgh.application.framework;

import javax.swing.JOptionPane;

import com.telvizo.cgh.ui.components.CGHJOptionPane;

public class CGHComponent {

	/** Asks whether to save unsaved changes: 0 yes, 1 no, 2 cancel (also when the question is closed). */
	public static int displayUnsavedStateMessage(String message, String title) {
		int answer = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(), message, title,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		return answer == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : answer;
	}
}
