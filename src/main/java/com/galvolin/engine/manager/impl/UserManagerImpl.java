/*
 * Fills AbstractUserManager's three hooks. Login opens OriginalLoginActivity from the manager's
 * activity context. Logout asks the controller's user session to log out. Switching user runs
 * logout and then login, in that order.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.ui.origin.OriginalLoginActivity;

public class UserManagerImpl extends AbstractUserManager {

    @Override
    protected void doLogin() {
        // With no activity context set, activity is null and startActivity throws.
        Activity activity = getActivityContext();
        activity.startActivity(new Intent(activity, OriginalLoginActivity.class));
    }

    @Override
    protected void doLogout() {
        GalvolinController.getInstance().getUserSession().requestLogout();
    }

    @Override
    protected void doSwitchUser() {
        doLogout();
        doLogin();
    }
}
