/*
 * Draws each column header cell bold and centred, with the look and feel's own header border, by
 * reconfiguring this one renderer label before it is returned for every cell.
 */
package com.telvizo.cgh.util;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a table's column header: bold and centred.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passing false for isSelected and hasFocus keeps header cells out of the table's
		// selection and focus colours whatever state is asked for.
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		setHorizontalAlignment(CENTER);
		// The call above resets the font to the table's font each time, so the bold font is
		// derived afresh and does not build up across cells.
		setFont(getFont().deriveFont(Font.BOLD));
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
