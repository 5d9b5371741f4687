/*
 * STAND-IN for JIDE's commercial JideTable, which is not served here: a plain Swing table.
 */
package com.jidesoft.grid;

import javax.swing.JTable;

public class JideTable extends JTable {

	private static final long serialVersionUID = 1L;
}
