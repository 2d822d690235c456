/*
 * Checks that the package's launch intent names the login activity, and that the launched login
 * shows both its Facebook and mail sign-in buttons. The app object and the launch helper come from
 * the shared job test case.
 */
package com.ixdavan.getebooks;

import android.app.Activity;
import android.content.Intent;

import com.ixdavan.getebooks.Activities.MainLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends JobTestCase {

    @Test
    public void launcherOpensTheLoginWithItsSignInButtons() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainLoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = launch(MainLoginActivity.class, launch);
        assertTrue(login.findViewById(R.id.facebook_button).isShown());
        assertTrue(login.findViewById(R.id.login_mail_button).isShown());
    }
}
