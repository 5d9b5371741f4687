package com.telvizo.cgh.ui.components;

import javax.swing.JOptionPane;

/**
 * The program's option pane: its messages and questions are JOptionPane's.
 */
public class CGHJOptionPane extends JOptionPane {

	private static final long serialVersionUID = 1L;
}
