/*
 * Checks the bridge's screen handlers. Each test opens the game screen, calls a bridge method with
 * a JSON request through callAndWait, and then inspects what the game activity did: the activity
 * it started, its toolbar and views, its requested orientation, the vibrator and the page it
 * loaded, along with the errcode or data of the answer. One test builds the web screen directly
 * from an intent, to check its page and toolbar without the bridge.
 */
package com.norvarel.game.words;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.widget.TextView;

import com.norvarel.game.words.ui.GameWebView;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenHandlersTest extends BridgeTestBase {

    @Test
    public void openWebViewOpensTheScreenOfTheEngine() throws Exception {
        openGame();
        // Engine 1 is expected to open QWebViewActivity, and engine 2 (below) to open
        // X5WebViewActivity.
        callAndWait("openWebView", new JSONObject().put("url", server.BASE + "game/help.html").put("engine", 1));
        // getNextStartedActivity takes the recorded intent off the queue, so each check reads only
        // what the call just before it started.
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(QWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.BASE + "game/help.html", web.getStringExtra(Const.WEBVIEW_URL));
        callAndWait("openWebView", new JSONObject().put("url", server.BASE + "game/x5.html").put("engine", 2));
        assertEquals(X5WebViewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        callAndWait("openHostWebview", new JSONObject().put("url", server.BASE + "game/host.html"));
        assertEquals(server.BASE + "game/host.html", shadowOf(game).getNextStartedActivity().getStringExtra(Const.WEBVIEW_URL));
        // An openHostWebview request without a url is expected to answer errcode 1.
        assertEquals(1, callAndWait("openHostWebview", new JSONObject()).getInt("errcode"));
        callAndWait("openNativePage", new JSONObject().put("schemeUrl", "words://settings"));
        // The schemeUrl becomes the started intent's data.
        assertEquals("words://settings", shadowOf(game).getNextStartedActivity().getDataString());
        callAndWait("openWebView", null);
        // A null request is expected to start nothing, so the queue stays empty.
        assertNull(shadowOf(game).getNextStartedActivity());
        // Comes last because closeWebView finishes the game activity itself.
        callAndWait("closeWebView", null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void theWebScreenLoadsItsPageUnderItsToolbar() throws Exception {
        QWebViewActivity web = Robolectric.buildActivity(QWebViewActivity.class, new Intent(app, QWebViewActivity.class)
                .putExtra(Const.WEBVIEW_URL, server.BASE + "game/help.html")).setup().get();
        // The web view is looked up in the decor view by its class, not by an id.
        android.webkit.WebView view = (android.webkit.WebView) find(web.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(server.BASE + "game/help.html", shadowOf(view).getLastLoadedUrl());
        // Called directly, as a page changing its title would; the toolbar title is expected to
        // follow.
        web.onTitleChanged("Help");
        assertEquals("Help", ((TextView) web.findViewById(R.id.q_toolbar_title)).getText().toString());
        web.hideToolBar();
        assertFalse(web.findViewById(R.id.q_toolbar).isShown());
    }

    @Test
    public void theNavigationBarFollowsThePageFromTheBridgesThread() throws Exception {
        openGame();
        // With offMainThread set, the bridge calls below are made off the main thread, and the
        // view checks show the toolbar still changes.
        offMainThread = true;
        callAndWait("showNavigationBar", null);
        assertTrue(game.findViewById(R.id.q_toolbar).isShown());
        callAndWait("setNavigationBarColor", new JSONObject().put("foreColor", "#FF0000").put("backgroundColor", "#00FF00"));
        // "#FF0000" parsed as a colour is 0xFFFF0000, which is red with full alpha.
        assertEquals(0xFFFF0000, ((TextView) game.findViewById(R.id.q_toolbar_title)).getCurrentTextColor());
        JSONObject unknown = new JSONObject().put("foreColor", "reddish").put("backgroundColor", "#00FF00");
        // A foreground colour that cannot be parsed gives errcode 1, and the next check shows the
        // title keeps the red set before.
        assertEquals(1, callAndWait("setNavigationBarColor", unknown).getInt("errcode"));
        assertEquals(0xFFFF0000, ((TextView) game.findViewById(R.id.q_toolbar_title)).getCurrentTextColor());
        callAndWait("hideNavigationBar", null);
        assertFalse(game.findViewById(R.id.q_toolbar).isShown());
    }

    @Test
    public void theGameDrivesItsScreen() throws Exception {
        openGame();
        callAndWait("showGameGiftMenu", null);
        // answer returns the raw JSON string; the flag in data compares as the text "true" or
        // "false".
        assertEquals("true", new JSONObject(answer("isShowGameGiftMenu", null)).get("data").toString());
        callAndWait("hideGameGiftMenu", null);
        assertEquals("false", new JSONObject(answer("isShowGameGiftMenu", null)).get("data").toString());
        callAndWait("hideGameMenu", null);
        assertFalse(game.findViewById(R.id.game_menu).isShown());
        // show_menu brings back the menu hidden just above, and description becomes the toolbar
        // title.
        callAndWait("configMiniGame", new JSONObject().put("show_menu", true).put("description", "Word Hunt"));
        assertTrue(game.findViewById(R.id.game_menu).isShown());
        assertEquals("Word Hunt", ((TextView) game.findViewById(R.id.q_toolbar_title)).getText().toString());
        callAndWait("setOrientation", new JSONObject().put("orientation", "landscape"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        callAndWait("setOrientation", new JSONObject().put("orientation", "portrait"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        // A request without an orientation leaves the portrait setting from the call before.
        callAndWait("setOrientation", new JSONObject());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        callAndWait("vibrateShort", null);
        // getMilliseconds gives the duration of the last vibration: 15 ms for the short one and
        // 400 ms for the long one.
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        callAndWait("vibrateLong", null);
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        callAndWait("restartMiniGame", null);
        // Restarting reloads the game's start page.
        assertEquals(server.BASE + "game/index.html", page().getLastLoadedUrl());
    }

    @Test
    public void theGameBoardAndTheCpcBridgeAnswerWhatTheAppHas() throws Exception {
        openGame();
        // Before any board has been created with a url, create, show and hide all answer false.
        assertEquals("false", callAndWait("createGameBoard", null).get("data").toString());
        assertEquals("false", callAndWait("showGameBoard", null).get("data").toString());
        assertEquals("false", callAndWait("hideGameBoard", null).get("data").toString());
        JSONObject board = new JSONObject().put("url", server.BASE + "game/board.html");
        assertEquals("true", callAndWait("createGameBoard", board).get("data").toString());
        GameWebView view = game.findViewById(R.id.game_board);
        // The board's inner web view loads the given url, and the board starts hidden.
        assertEquals(server.BASE + "game/board.html", shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
        assertFalse(view.isShown());
        assertEquals("true", callAndWait("showGameBoard", null).get("data").toString());
        assertTrue(view.isShown());
        assertEquals("true", callAndWait("hideGameBoard", null).get("data").toString());
        assertFalse(view.isShown());
        // Here data is itself a JSON string, so it is parsed a second time before the flag is
        // read.
        assertFalse(new JSONObject(callAndWait("isNewCpcBridge", null).getString("data")).getBoolean("isNewCpcBridge"));
    }
}
