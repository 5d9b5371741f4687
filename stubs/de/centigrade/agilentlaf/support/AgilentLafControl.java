/*
 * STAND-IN for the look and feel's style control, which is not served here: it records the style
 * name on the component (client property "agilentlaf.style"); no look and feel is rebuilt, so
 * the components keep Swing's own look.
 */
package de.centigrade.agilentlaf.support;

import javax.swing.JComponent;

public class AgilentLafControl {

	private static final AgilentLafControl INSTANCE = new AgilentLafControl();

	public static AgilentLafControl get() {
		return INSTANCE;
	}

	public void setStyle(JComponent component, String style) {
		component.putClientProperty("agilentlaf.style", style);
	}
}
