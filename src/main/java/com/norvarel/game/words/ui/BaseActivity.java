/*
 * Gives screens a helper that colours both system bars from colour resource ids and can switch on
 * dark status-bar icons.
 */
package com.norvarel.game.words.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

    /**
     * Colours the status bar and the navigation bar; lightStatusBar asks for dark status icons.
     */
    protected void initSystemBar(Activity activity, int statusBarColor, int navigationBarColor, boolean lightStatusBar) {
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getResources().getColor(statusBarColor));
        window.setNavigationBarColor(activity.getResources().getColor(navigationBarColor));
        if (lightStatusBar) {
            View decor = window.getDecorView();
            // ORs the flag into the current visibility so that flags already set are kept; when
            // lightStatusBar is false the flag is left as it was, not cleared.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
