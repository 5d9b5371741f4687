/*
 * Logs the application user in through JAAS and keeps the resulting LoginContext in the workspace.
 * Workflow mode uses the "Workflow" configuration with a LoginWorkflowCallback; every other case
 * uses the "UI" configuration with an interactive handler. Each mode stores its context under its
 * own workspace key. Any login failure is logged and ends the process, so doJob only ever returns
 * true.
 */
package com.telvizo.auth.admin.ui.worker;

import com.telvizo.auth.admin.workflow.worker.LoginWorkflowCallback;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class AuthLoginWorker extends Worker {

	private static Logger objLogger = Logger.getLogger(AuthLoginWorker.class.getName());

	@Override
	public boolean doJob() {
		WorkSpace ws = WorkSpace.getInstance();
		try {
			// Only presence matters: any non-null value, even Boolean false, selects workflow
			// mode.
			if (ws.get(CytoWorkspaceKeys.IS_WORKFLOW_MODE) != null) {
				LoginContext loginContext = new LoginContext("Workflow", new LoginWorkflowCallback());
				loginContext.login();
				ws.set(CytoWorkspaceKeys.LOGIN_WORKFLOW_CONTEXT, loginContext);
			} else {
				LoginContext context = new LoginContext("UI", new LoginCallBack_New());
				context.login();
				ws.set(CytoWorkspaceKeys.LOGIN_CONTEXT, context);
			}
		} catch (LoginException | SecurityException le) {
			objLogger.error(new CGHException(1000, le));
			System.exit(-1);
		}
		return true;
	}
}
