/*
 * Tests the launcher's start-up paths against the server. A normal start logs in and opens the
 * game page full screen. A game-data error shows the error code and retries. A refused auto-login
 * opens the login page, whose one-step login shows once the SIM reports a carrier and line number.
 * A stale saved token sends the user straight to the login page.
 */
package com.norvarel.game.words;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.norvarel.game.words.ui.LauncherActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.AccountApi;
import com.norvarel.open.biz.login.repository.AccountResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.LoginActivity;
import com.norvarel.open.qbase.account.UserManager;
import com.norvarel.qu.open.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    /**
     * Started with the MAIN action and LAUNCHER category, as from the home screen, and taken
     * through setup.
     */
    private LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void theLauncherLogsInAndOpensTheGame() {
        LauncherActivity launcher = launch();
        // The launcher finishes once it has opened its next screen.
        await("the game screen", launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.BASE + "game/index.html", next.getStringExtra(Const.WEBVIEW_URL));
        assertEquals("1", next.getStringExtra("full_screen"));
        // The token saved after login is one the server has a user for.
        assertTrue(server.users.containsKey(UserManager.getToken()));
    }

    @Test
    public void aServerErrorShowsItsCodeAndRetryAsksAgain() {
        // While gameDataCode is 500, POST /game/data fails and the error view shows that code at
        // the end of its message.
        server.gameDataCode = 500;
        LauncherActivity launcher = launch();
        await("the error view", () -> launcher.findViewById(R.id.error_rl).isShown());
        String message = ((TextView) launcher.findViewById(R.id.error_tv)).getText().toString();
        assertTrue(message, message.endsWith("(错误码:500)"));
        server.gameDataCode = 0;
        launcher.findViewById(R.id.retry_tv).performClick();
        await("the game screen", launcher::isFinishing);
        // Two posts: the failed one, then the one the retry made once the code was cleared.
        assertEquals(2, server.count("POST /game/data"));
    }

    /** The login page the launcher opens, created and resumed. */
    private LoginActivity loginPage(LauncherActivity launcher) {
        // peek leaves the intent queued, so follow can still take it.
        await("the login page", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        return follow(launcher, LoginActivity.class);
    }

    @Test
    public void withACarriersSimTheLoginPageLogsInInOneStep() {
        // With auto-login refused, the login page opens; without a SIM, one-step login stays
        // hidden.
        server.autoLoginRefused = true;
        assertFalse(loginPage(launch()).findViewById(R.id.login_fast).isShown());

        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimOperator("46000");
        telephony.setLine1Number("13800000021");
        // A second launcher is built after the SIM values are set, so its login page sees them.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        LoginActivity login = loginPage(launcher.get());
        // The launcher is paused while the login page is in front and resumed after the login
        // finishes, so it can then go on to the game screen.
        launcher.pause();
        assertTrue(login.findViewById(R.id.login_fast).isShown());
        login.findViewById(R.id.login_fast).performClick();
        await("the login", login::isFinishing);
        // The server's user record holds the line number set on the SIM.
        assertEquals("13800000021", server.users.get(UserManager.getToken()).get("telephone").getAsString());
        launcher.resume();
        await("the game screen", launcher.get()::isFinishing);
        assertEquals(X5WebViewActivity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());

        // A token the server never issued is refused with LoginApiException code 20006.
        HashMap<String, Object> forged = new HashMap<>();
        forged.put("geyan_token", "forged");
        Throwable[] refused = {null};
        AccountApi.loginByOneStep(app, forged, new LoginCallback<AccountResponse<UserModel>>() {
            @Override
            public void onSuccess(AccountResponse<UserModel> data) {
            }

            @Override
            public void onFailure(Throwable e) {
                refused[0] = e;
            }
        });
        await("the refusal", () -> refused[0] != null);
        assertEquals(20006, ((LoginApiException) refused[0]).code);
    }

    @Test
    public void anExpiredTokenDropsTheUserAndOpensTheLoginPage() {
        UserModel stale = new UserModel();
        stale.setToken("stale");
        // The stale token is saved before launch, so the launcher starts with a user whose token
        // the server rejects.
        UserManager.saveUser(stale);
        LauncherActivity launcher = launch();
        await("the login page", () -> {
            Intent next = shadowOf(launcher).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertFalse(UserManager.isLogin());
        // The user is dropped without any login request being posted.
        assertEquals(0, server.count("POST /passport/account/qtt/login"));
    }
}
