/*
 * Supplies JAAS login credentials by copying the domain, user name and password held in the shared
 * WorkSpace singleton into the callbacks that a login module passes to handle.
 */
package com.telvizo.auth.admin.workflow.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class LoginWorkflowCallback implements CallbackHandler {
    
    public LoginWorkflowCallback(){

    }

    @Override
    public void handle(Callback[] callbacks) throws IOException,
            UnsupportedCallbackException {
        // Expects at least three callbacks in a fixed order: domain name, user name, then
        // password. Other types or a shorter array throw before the try block runs.
        NameCallback domainCallBack = (NameCallback) callbacks[0];
        NameCallback nameCallback = (NameCallback) callbacks[1];
        PasswordCallback passwordCallback  = (PasswordCallback) callbacks[2];
        
        WorkSpace workspace = WorkSpace.getInstance();
        try {
            String domain = (String)workspace.get(CytoWorkspaceKeys.USER_DOMAIN);
            String userName = (String)workspace.get(CytoWorkspaceKeys.USER_NAME);
            String password = (String)workspace.get(CytoWorkspaceKeys.USER_PASSWORD);
            domainCallBack.setName(domain);
            nameCallback.setName(userName);
            // If the stored password is null, toCharArray throws. The catch below absorbs that
            // after both names have already been set.
            passwordCallback.setPassword(password.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
