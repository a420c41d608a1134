/*
 * Follows tracker events from the start of the app to the collector. The launcher runs and hands
 * over to the game screen, the page gets a device location and sends its own event, and sending
 * the screen to the background is what makes the batches go out. server.trackerBatches holds what
 * each collector path accepted: received flattens those batches, and find picks one event by page
 * and event name. While trackerDown is set the collector refuses batches, and the test checks that
 * refused events arrive later.
 */
package com.norvarel.game.words;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvarel.game.words.ui.GameWebView;
import com.norvarel.game.words.ui.LauncherActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracker as the app starts it. This class runs in a JVM of its own (see the pom), as the
 * tracker is set up once a process.
 */
public class TrackerTest extends BridgeTestBase {

    private List<JsonObject> received(String collector) {
        List<JsonObject> events = new ArrayList<>();
        // getOrDefault makes a collector that took nothing give an empty list instead of null.
        for (JsonArray batch : server.trackerBatches.getOrDefault(collector, new ArrayList<>())) {
            for (JsonElement event : batch) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    /**
     * Events lacking either key are skipped, and null means no event matched.
     */
    private static JsonObject find(List<JsonObject> events, String page, String event) {
        for (JsonObject e : events) {
            if (e.has("page") && e.get("page").getAsString().equals(page)
                    && e.has("event") && e.get("event").getAsString().equals(event)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void thePagesThePagesEventTheFixAndTheUseTimeReachTheServerOnceItTakesThem() throws Exception {
        // The collector is down from before launch, so the first posts are refused.
        server.trackerDown = true;
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        await("the game screen", launcher.get()::isFinishing);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        ActivityController<X5WebViewActivity> screen = Robolectric.buildActivity(X5WebViewActivity.class, next).setup();
        // The launcher is destroyed after the hand-over, as the system would do with a finished
        // screen.
        launcher.pause().stop().destroy();
        game = screen.get();
        // The base class fields now point at this screen and its page, so the bridge calls below
        // reach it.
        webView = (GameWebView) find(game.getWindow().getDecorView(), GameWebView.class);
        // The page asks for the device's fix; the batches carry it from then on.
        setDeviceFix(31.25, 121.5);
        assertEquals(0, callAndWait("getCurrentPosition", null).getInt("errcode"));
        JSONObject event = new JSONObject().put("page", "/Game/Level").put("event", "level_won")
                .put("extend_info", new JSONObject().put("level", 3));
        assertEquals(0, callAndWait("track", event).getInt("errcode"));

        // To the background while the collector is down: the batch is refused and kept.
        screen.pause().stop();
        await("the refused batch", () -> server.count("POST /tracker/event") > 0);
        // A post was made but the collector recorded nothing, so the refused batch is not counted
        // as received.
        assertTrue(received("/tracker/event").isEmpty());

        // Back, and to the background again, until the refused post has ended: the kept events go.
        server.trackerDown = false;
        // A one-element array lets the lambda update the time of the last cycle.
        long[] last = {0};
        await("the batch taken", () -> {
            // The use-time event goes to its own collector path, /tracker/inno, under the page
            // name "view_page".
            if (find(received("/tracker/event"), "/Game/Level", "level_won") != null
                    && find(received("/tracker/inno"), "view_page", "app_use_time") != null) {
                return true;
            }
            // Cycles the screen at most every 500 ms, so each pass through the background retries
            // the kept events until both have arrived.
            if (System.currentTimeMillis() - last[0] > 500) {
                last[0] = System.currentTimeMillis();
                screen.restart().resume();
                screen.pause().stop();
            }
            return false;
        });
        List<JsonObject> events = received("/tracker/event");
        JsonObject tracked = find(events, "/Game/Level", "level_won");
        assertEquals("h5", tracked.get("platform").getAsString());
        assertEquals(3, tracked.getAsJsonObject("extend_info").get("level").getAsInt());
        assertTrue(tracked.has("session_id") && tracked.has("event_time"));
        // Both screens are expected to have sent page-view events.
        assertTrue(events.toString(), find(events, "/Game/LaunchActivity", "view_page") != null);
        assertTrue(events.toString(), find(events, "/Game/WebActivity", "view_page") != null);
        assertEquals("31.25", server.trackerHeaders.get("/tracker/event").getFirst("Lat"));
        assertEquals("121.5", server.trackerHeaders.get("/tracker/event").getFirst("Lon"));
        JsonObject useTime = find(received("/tracker/inno"), "view_page", "app_use_time");
        assertTrue(useTime.getAsJsonObject("extend_info").get("app_use_time").getAsLong() > 0);
    }
}
