/*
 * STAND-IN for JIDE's commercial CollapsiblePane, which is not served here: a panel with a titled
 * border around its content pane, where everything added to it goes. It never collapses.
 */
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CollapsiblePane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel contentPane = new JPanel(new BorderLayout());

	public CollapsiblePane(String title) {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		super.addImpl(contentPane, BorderLayout.CENTER, -1);
	}

	public JPanel getContentPane() {
		return contentPane;
	}

	public void setCollapsible(boolean collapsible) {
	}

	@Override
	protected void addImpl(Component component, Object constraints, int index) {
		contentPane.add(component, constraints, index);
	}
}
