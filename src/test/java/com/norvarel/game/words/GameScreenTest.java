/*
 * Tests the game screen's web view and its bridge in both directions. Page calls go through the
 * "_dsbridge" interface and answer through callbacks. Calls into the page wait for dsinit, then
 * come back through _dsb.returnValue. The page can ask which native methods exist and whether each
 * is sync or async. A web view created on a MutableContextWrapper can be pointed at the screen
 * later.
 */
package com.norvarel.game.words;

import android.content.MutableContextWrapper;
import android.webkit.WebSettings;

import com.norvarel.game.words.ui.GameWebView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameScreenTest extends BridgeTestBase {

    @Test
    public void aPageCallReachesItsHandlerAndComesBack() throws Exception {
        openGame();
        assertEquals(server.BASE + "game/index.html", page().getLastLoadedUrl());
        WebSettings settings = ((android.webkit.WebView) webView.getView()).getSettings();
        // The web view refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        JSONObject storage = new JSONObject().put("key", "level").put("value", "7");
        assertEquals(0, callAndWait("setStorage", storage).getInt("errcode"));
        JSONObject answer = callAndWait("getStorage", new JSONObject().put("key", "level"));
        // The stored value comes back nested as data.data.
        assertEquals("7", answer.getJSONObject("data").getString("data"));
        // An unregistered method answers code -1 synchronously.
        assertEquals(-1, new JSONObject(call("noSuchMethod", null, null)).getInt("code"));
    }

    @Test
    public void callsIntoThePageWaitForItsBridgeAndTheirAnswersComeBack() throws Exception {
        openGame();
        List<Object> answers = new ArrayList<>();
        webView.callHandler("add", new Object[]{1, 2}, answers::add);
        // Before dsinit nothing is evaluated for the call; it is held.
        assertFalse(String.valueOf(page().getLastEvaluatedJavascript()).contains("\"add\""));
        call("_dsb.dsinit", null, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String script = page().getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window._handleMessageFromNative(") && script.contains("\"method\":\"add\""));
        // The message is the JSON between the first '(' and the closing ')', and its callbackId
        // ties the answer back to this call.
        int id = new JSONObject(script.substring(script.indexOf('(') + 1, script.length() - 1)).getInt("callbackId");
        // returnValue with that id passes 3 to the consumer given to callHandler.
        call("_dsb.returnValue", new JSONObject().put("id", id).put("data", 3), null);
        assertEquals(3, answers.get(0));
    }

    @Test
    public void thePageCanAskWhichMethodsExist() throws Exception {
        openGame();
        JSONObject asyn = new JSONObject().put("name", "getStorage").put("type", "asyn");
        assertEquals(true, new JSONObject(call("_dsb.hasNativeMethod", asyn, null)).get("data"));
        JSONObject syn = new JSONObject().put("name", "getStorage").put("type", "syn");
        // getStorage is registered as async only, so asking for the sync form answers false.
        assertEquals(false, new JSONObject(call("_dsb.hasNativeMethod", syn, null)).get("data"));
    }

    @Test
    public void aWebViewMadeBeforeItsScreenStillReachesIt() {
        openGame();
        MutableContextWrapper wrapper = new MutableContextWrapper(app);
        GameWebView early = new GameWebView(wrapper);
        // setContext on the early view must make its hybrid context's activity the game screen.
        early.setContext(game);
        assertSame(game, early.getHybridContext().getActivity());
    }
}
