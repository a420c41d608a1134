/*
 * Checks that the web cache answers game requests from downloaded packages. The class setup
 * registers two packages on the stub server before the app starts, and load() sends a request
 * through the game page's WebViewClient.shouldInterceptRequest as the web view would. A non-null
 * response means the cache served the file; null leaves the request to the network.
 */
package com.norvarel.game.words;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.norvarel.open.webcache.core.DownloadManager;
import com.norvarel.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The web cache as the app starts it. This class runs in a JVM of its own (see the pom), as the
 * cache is set up once a process.
 */
public class WebCacheTest extends BridgeTestBase {

    /**
     * Static and run before any test, so the packages are on the server before openGame starts the
     * app and the cache.
     */
    @BeforeClass
    public static void servePackages() throws Exception {
        StubServer server = StubServer.get();
        server.addPackage(1, "localhost", "/game/", Collections.singletonMap("app.js", "var cached = 1;"), true);
        // The test expects this second package, registered with false, to be fetched but never
        // served.
        server.addPackage(2, "localhost", "/level/", Collections.singletonMap("app.js", "var level = 1;"), false);
    }

    /** The request as the web view hands it to the game screen's client. */
    private WebResourceResponse load(String url) {
        WebView view = (WebView) webView.getView();
        // A minimal GET sub-resource request: only the URL varies, with no headers and no gesture.
        return page().getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    @Test
    public void thePackagesOfTheStartAnswerTheGameFromTheCacheUnlessTheirMd5IsWrong() throws Exception {
        openGame();
        // Polls until the package is unpacked and the cache answers.
        await("the game's package in the cache", () -> load(server.BASE + "game/app.js") != null);
        WebResourceResponse response = load(server.BASE + "game/app.js");
        assertEquals("var cached = 1;", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        // No GET of app.js reached the server, so the response came from the cache.
        assertEquals(0, server.count("GET /game/app.js"));

        // Waits for the fetch and also for all downloads to end, so the checks below see the
        // finished outcome and not one still in progress.
        await("the second package fetched", () -> server.count("GET /webcache/pkg/pkg2.zip") > 0
                && !DownloadManager.getInstance().isDownloading());
        assertNull(load(server.BASE + "level/app.js"));
        // The rejected package answers nothing and leaves no file on disk.
        assertFalse(new File(app.getFilesDir(), "h5_local_cache/localhost/level/app.js").exists());
    }
}
