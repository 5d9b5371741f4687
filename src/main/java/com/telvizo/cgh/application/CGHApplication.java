package com.telvizo.cgh.application;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.telvizo.auth.admin.ui.worker.AuthLoginWorker;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.CytoUpdatedMenuBar;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CytoUtil;

import org.apache.log4j.PropertyConfigurator;

/**
 * The start of the CGH program: the login screen, then the main window. Started with
 * "--workflow DOMAIN USER PASSWORD" it logs the user in for a workflow run, opens no window and
 * ends.
 */
public class CGHApplication {

	public static void main(String[] args) {
		PropertyConfigurator.configure(CGHApplication.class.getResource("/log4j.properties"));
		System.setProperty("java.security.auth.login.config",
				CGHApplication.class.getResource("/jaas.config").toExternalForm());

		boolean workflowMode = args.length == 4 && args[0].equals("--workflow");
		if (workflowMode) {
			WorkSpace workSpace = WorkSpace.getInstance();
			workSpace.set(CytoWorkspaceKeys.IS_WORKFLOW_MODE, Boolean.TRUE);
			workSpace.set(CytoWorkspaceKeys.USER_DOMAIN, args[1]);
			workSpace.set(CytoWorkspaceKeys.USER_NAME, args[2]);
			workSpace.set(CytoWorkspaceKeys.USER_PASSWORD, args[3]);
		}
		new AuthLoginWorker().doJob();
		if (!workflowMode) {
			SwingUtilities.invokeLater(CGHApplication::openMainWindow);
		}
	}

	/** Opens the main window for the user who logged in: what follows a login and its licence check. */
	public static void openMainWindow() {
		JFrame frame = new JFrame("Contoso CytoDx");
		CGHUIManager.frame = frame;
		CytoUpdatedMenuBar menuBar = CGHUIManager.getInstance().getCytoUpdatedMenuBar();
		menuBar.updateComponantDependsOnLicenseAndDesignation(true, null);
		frame.setJMenuBar(menuBar);
		frame.add(new JLabel("Logged in as " + CytoUtil.getUserNameForCurrentUser(), SwingConstants.CENTER));
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setSize(1280, 800);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
