package com.telvizo.cgh.ui.components;

import javax.swing.JComponent;
import javax.swing.JPanel;

import de.centigrade.agilentlaf.support.AgilentLafControl;

/**
 * A panel of the program's look and feel.
 */
public class CGHPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final String DESCRIPTION_BOX = ":bizlaf:DescriptionBox";
	public static final String BUTTON_PANEL = ":bizlaf:ButtonPanel";

	public static CGHPanel createNewPanel() {
		return new CGHPanel();
	}

	public void setBizLafStyle(String style) {
		AgilentLafControl.get().setStyle(this, style);
	}

	/** Gives a component the program's font: 1 for the larger one of input fields and their labels. */
	public static void setComponentProperties(JComponent component, int type) {
		component.setFont(component.getFont().deriveFont(type == 1 ? 13f : 12f));
	}
}
