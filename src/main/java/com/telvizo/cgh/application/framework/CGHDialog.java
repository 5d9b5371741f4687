package com.telvizo.cgh.application.framework;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * The base of the program's modal dialogs. display() makes the dialog over the main window,
 * lets the subclass build its content and fill it, and blocks until the dialog is closed. Closing
 * it, by a button that calls close(), by Escape or by the window's X, runs dialogClosing,
 * callSaveOnDirty and dialogClosed.
 */
public abstract class CGHDialog {

	protected JDialog dlg;

	/** The size to open with; null keeps the size the content packs to. */
	public abstract Dimension getDialogSize();

	public abstract String setDialogTitle();

	public abstract void createUI(JPanel panel);

	public abstract void showDataInDialog(WorkSpace workSpace);

	public abstract void setDataInWorkSpace(WorkSpace workSpace);

	public abstract boolean closeOnSuccess();

	public abstract void dialogClosing();

	public abstract void dialogClosed();

	/** Saves what the dialog left unsaved; nothing by default. */
	public void callSaveOnDirty() {
	}

	/** The dialogs here load all their data as they open, so there is nothing to load later. */
	public void setLazyLoading(boolean lazyLoading) {
	}

	public GridBagConstraints getConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx,
			double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
		return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx,
				ipady);
	}

	public JDialog getDialogInstance() {
		return dlg;
	}

	/** Shows the dialog and returns once it is closed; shows nothing when createUI dropped it. */
	public void display() {
		dlg = new JDialog(CGHUIManager.frame, setDialogTitle(), true);
		dlg.setResizable(false);
		JPanel panel = new JPanel();
		dlg.setContentPane(panel);
		createUI(panel);
		if (dlg == null) {
			return;
		}
		dlg.pack();
		Dimension size = getDialogSize();
		if (size != null) {
			dlg.setSize(size);
		}
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		dlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CloseAction");
		dlg.getRootPane().getActionMap().put("CloseAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		showDataInDialog(WorkSpace.getInstance());
		dlg.setLocationRelativeTo(CGHUIManager.frame);
		dlg.setVisible(true);
	}

	public void close() {
		dialogClosing();
		callSaveOnDirty();
		setDataInWorkSpace(WorkSpace.getInstance());
		dlg.dispose();
		dialogClosed();
	}
}
