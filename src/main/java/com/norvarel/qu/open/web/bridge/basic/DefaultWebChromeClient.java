/*
 * Sits between the system web view and the screen's own WebChromeClient, which must be passed
 * through setWebChromeClient instead of installed directly. Only progress, title and the three
 * dialog events are forwarded. Every other event gets WebChromeClient's default and never reaches
 * the screen's client.
 */
package com.norvarel.qu.open.web.bridge.basic;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The bridge's chrome client for the system web view. It hands events on to the screen's own
 * client, answers the bridge's prompt fallback ("_dsbridge=method", with the arguments as the
 * default text), and, while dialogs are not blocking, answers the page's dialogs at once.
 */
public class DefaultWebChromeClient extends WebChromeClient {
    private static final String PROMPT_PREFIX = "_dsbridge=";
    private final InnerJavascriptInterface bridge;
    /**
     * This is null until setWebChromeClient is called, so every handler checks it.
     */
    private WebChromeClient client;
    /**
     * Starts true, so dialogs go to the screen's client or the default until dialog blocking is
     * turned off.
     */
    private boolean alertBoxBlock = true;

    public DefaultWebChromeClient(InnerJavascriptInterface bridge) {
        this.bridge = bridge;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.client = client;
    }

    public void setAlertBoxBlock(boolean alertBoxBlock) {
        this.alertBoxBlock = alertBoxBlock;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (client != null) {
            client.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (client != null) {
            client.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (!alertBoxBlock) {
            // Confirming at once lets the page's script continue without any dialog appearing.
            result.confirm();
            return true;
        }
        // With no screen client the base class decides; its false return lets the web view show
        // its own dialog.
        return client != null ? client.onJsAlert(view, url, message, result) : super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (!alertBoxBlock) {
            result.confirm();
            return true;
        }
        return client != null ? client.onJsConfirm(view, url, message, result) : super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Bridge prompts are checked before the block flag, so the fallback works whether dialogs
        // are blocked or not.
        if (message != null && message.startsWith(PROMPT_PREFIX)) {
            // For example, message "_dsbridge=ns.method" runs bridge.call("ns.method",
            // defaultValue), and the returned JSON text becomes the prompt's value.
            result.confirm(bridge.call(message.substring(PROMPT_PREFIX.length()), defaultValue));
            return true;
        }
        if (!alertBoxBlock) {
            // A prompt that is not a bridge prompt is confirmed without any text supplied.
            result.confirm();
            return true;
        }
        return client != null ? client.onJsPrompt(view, url, message, defaultValue, result)
                : super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
