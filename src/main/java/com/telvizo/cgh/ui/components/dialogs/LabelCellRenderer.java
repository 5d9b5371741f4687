package com.telvizo.cgh.ui.components.dialogs;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a table cell as a label.
 */
public class LabelCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
}
