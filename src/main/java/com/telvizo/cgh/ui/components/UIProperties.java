package com.telvizo.cgh.ui.components;

import java.awt.Color;

import javax.swing.JScrollPane;

public class UIProperties {

	private UIProperties() {
	}

	/** The look of a scroll pane around a table: a white background below the rows. */
	public static void setProperties(JScrollPane scrollPane) {
		scrollPane.getViewport().setBackground(Color.WHITE);
	}
}
