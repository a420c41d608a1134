/*
 * Starts LoginActivity from the given activity with an explicit intent that carries no extras.
 */
package com.norvarel.open.biz.login.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the login page.
 */
public class LoginPageLauncher {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
