package com.norvarel.game.words;

import android.content.Intent;
import android.widget.TextView;

import com.norvarel.game.words.ui.LauncherActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.ui.LoginActivity;
import com.norvarel.open.qbase.account.UserManager;
import com.norvarel.qu.open.Const;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    private LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void theLauncherLogsInAndOpensTheGame() {
        LauncherActivity launcher = launch();
        await("the game screen", launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.BASE + "game/index.html", next.getStringExtra(Const.WEBVIEW_URL));
        assertEquals("1", next.getStringExtra("full_screen"));
        assertTrue(server.users.containsKey(UserManager.getToken()));
    }

    @Test
    public void aServerErrorShowsItsCodeAndRetryAsksAgain() {
        server.gameDataCode = 500;
        LauncherActivity launcher = launch();
        await("the error view", () -> launcher.findViewById(R.id.error_rl).isShown());
        String message = ((TextView) launcher.findViewById(R.id.error_tv)).getText().toString();
        assertTrue(message, message.endsWith("(错误码:500)"));
        server.gameDataCode = 0;
        launcher.findViewById(R.id.retry_tv).performClick();
        await("the game screen", launcher::isFinishing);
        assertEquals(2, server.count("POST /game/data"));
    }

    @Test
    public void anExpiredTokenDropsTheUserAndOpensTheLoginPage() {
        UserModel stale = new UserModel();
        stale.setToken("stale");
        UserManager.saveUser(stale);
        LauncherActivity launcher = launch();
        await("the login page", () -> {
            Intent next = shadowOf(launcher).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertFalse(UserManager.isLogin());
        assertEquals(0, server.count("POST /passport/account/qtt/login"));
    }
}
