package com.telvizo.cgh.ui;

import java.awt.Color;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.border.Border;

import com.telvizo.cgh.ui.components.ImageResource;

/**
 * Looks and panes that the main window's tabs share.
 */
public class MainMenuTabs {

	private static final Color BORDER_COLOR = new Color(202, 200, 203);

	/** The image that panel headers are painted with. */
	public static final Image PANEL_IMAGE_HEADER = new ImageIcon(
			ImageResource.class.getResource("jideIcons/homePage/panel-header.png")).getImage();

	/** The news page that the login screen shows. */
	public static JEditorPane agilentNewsUpdatePane;

	public static final Border Panel_Rounded_Border = BorderFactory.createLineBorder(BORDER_COLOR, 1, true);

	public static final Border Panel_North_Border = BorderFactory.createMatteBorder(1, 0, 0, 0, BORDER_COLOR);

	/** The background of every other table row. */
	public static final Color Table_Row_Colored = new Color(236, 242, 250);

	private MainMenuTabs() {
	}
}
