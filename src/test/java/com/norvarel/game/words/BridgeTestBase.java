/*
 * Drives the game screen's JavaScript bridge the way the page does. openGame starts the game
 * activity on the server's game page and finds its web view. call builds the {data, _dscbstub}
 * argument and invokes the "_dsbridge" interface directly. answer and callAndWait give each call a
 * new callback name, can make the call on a thread of its own, and hand off to answerTo. answerTo
 * waits until the last evaluated script invokes that callback and cuts out its argument. Only the
 * latest script is inspected, so each call is awaited before the next is made.
 */
package com.norvarel.game.words;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.ui.GameWebView;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.web.bridge.basic.InnerJavascriptInterface;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen with its page, and calls made into the bridge as the page makes them.
 */
public abstract class BridgeTestBase extends AppTest {
    protected X5WebViewActivity game;
    protected GameWebView webView;
    /**
     * Numbers the callback names dscb0, dscb1 and so on, so each one is unique within a test.
     */
    private int callbacks;
    /** The page's calls come on a thread of their own, as on a device's bridge thread. */
    protected boolean offMainThread;

    protected void openGame() {
        game = Robolectric.buildActivity(X5WebViewActivity.class, new Intent(app, X5WebViewActivity.class)
                .putExtra(Const.WEBVIEW_URL, server.BASE + "game/index.html")).setup().get();
        // The web view is found by type, with a depth-first search from the window's decor view.
        webView = (GameWebView) find(game.getWindow().getDecorView(), GameWebView.class);
    }

    /** The first view of the type in the tree. */
    protected static View find(View view, Class<?> type) {
        // The search is depth-first and returns the first match, or null when the tree holds none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected ShadowWebView page() {
        // getView gives the platform WebView whose shadow records loaded URLs, evaluated scripts
        // and registered interfaces.
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /** _dsbridge.call(method, {data, _dscbstub}); the call's own result. */
    protected String call(String method, Object data, String callback) throws Exception {
        JSONObject args = new JSONObject();
        // Null data is sent as JSON null, so the argument always carries a data key.
        args.put("data", data == null ? JSONObject.NULL : data);
        if (callback != null) {
            // Without a callback the bridge answers synchronously, and the return value of
            // bridge.call is the whole answer.
            args.put("_dscbstub", callback);
        }
        InnerJavascriptInterface bridge = (InnerJavascriptInterface) page().getJavascriptInterface("_dsbridge");
        return bridge.call(method, args.toString());
    }

    /** Calls asynchronously and waits for the page's callback; its argument as JSON. */
    protected JSONObject callAndWait(String method, Object data) throws Exception {
        return new JSONObject(answer(method, data));
    }

    /** Calls asynchronously and waits for the page's callback; its argument's text. */
    protected String answer(String method, Object data) throws Exception {
        String cb = "dscb" + (callbacks++);
        if (offMainThread) {
            // The thread is joined before waiting, so the call has returned before the main looper
            // runs to deliver its callback.
            Thread bridge = new Thread(() -> {
                try {
                    call(method, data, cb);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            bridge.start();
            bridge.join();
        } else {
            call(method, data, cb);
        }
        return answerTo(cb);
    }

    /** Waits for the page's callback of that name; its argument's text. */
    protected String answerTo(String callback) {
        // For example, callback dscb3 waits for a script beginning window["dscb3"](.
        String prefix = "window[\"" + callback + "\"](";
        await(callback + " answered", () -> String.valueOf(page().getLastEvaluatedJavascript()).startsWith(prefix));
        String script = page().getLastEvaluatedJavascript();
        // The argument lies between the prefix and the last ");delete window". For example,
        // window["dscb0"]({"errcode":0});delete window… gives {"errcode":0}.
        return script.substring(prefix.length(), script.lastIndexOf(");delete window"));
    }
}
