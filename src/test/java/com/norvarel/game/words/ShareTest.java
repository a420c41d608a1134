/*
 * Checks the bridge's share methods end to end. share() calls a bridge method with the page
 * callback "shared", takes the ShareActivity intent the game started, runs that screen, and
 * returns the page's answer to the callback. lastScreen keeps the share screen so a test can then
 * inspect the chooser it launched. The storage test drives the screen's lifecycle by hand to act
 * out the permission dialog.
 */
package com.norvarel.game.words;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norvarel.qu.open.share.ShareActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends BridgeTestBase {

    /** Runs the share screen the bridge started, and returns the page's answer. */
    private JSONObject share(String method, JSONObject request) throws Exception {
        // "shared" is the callback name that shareAnswer later reads the answer for.
        call(method, request, "shared");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        lastScreen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        return shareAnswer();
    }

    /** The page's answer to the share. */
    private JSONObject shareAnswer() throws Exception {
        return new JSONObject(answerTo("shared"));
    }

    private ShareActivity lastScreen;

    @Test
    public void qshareToTheChooserCarriesTheTextAndTheLink() throws Exception {
        // Storage is granted before the game opens, so this share goes straight on to the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openGame();
        JSONObject answer = share("qshare", new JSONObject().put("type", 9).put("content_type", 3)
                .put("title", "Play Words").put("link", "https://words.example/invite"));
        assertEquals(0, answer.getJSONObject("data").getInt("code"));
        assertEquals("{}", answer.getJSONObject("data").getJSONObject("object").toString());
        Intent chooser = shadowOf(lastScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title and the link joined by one space.
        assertEquals("Play Words https://words.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingToAnAppThatIsMissingSaysSo() throws Exception {
        openGame();
        // Each of these types is expected to answer code 3 and to echo its own type back in data.
        for (int platform : new int[]{1, 3, 5}) {
            JSONObject answer = share("qshare", new JSONObject().put("type", platform).put("content_type", 2).put("title", "Hi"));
            assertEquals(3, answer.getJSONObject("data").getInt("code"));
            assertEquals(platform, answer.getJSONObject("data").getInt("type"));
        }
    }

    @Test
    public void shareAsksForStorageThenFetchesTheImageFirst() throws Exception {
        openGame();
        // The older share method is called with other keys (target, imgUrl) and is driven by hand
        // below, not through share().
        call("share", new JSONObject().put("target", 9).put("type", "1").put("imgUrl", server.BASE + "img/card.png"), "shared");
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        lastScreen = controller.get();
        // The permission dialog pauses the screen; the user grants storage and it resumes.
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set before the result is delivered, so any check of the permission by the
        // screen finds it granted.
        lastScreen.onRequestPermissionsResult(ShareActivity.REQ_PERMISSION_FILE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Runs the main looper's queued and delayed work for two seconds, giving the image fetch
        // time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(lastScreen.isFinishing());
        assertEquals(0, shareAnswer().getJSONObject("data").getInt("code"));
        // The image is fetched exactly once before the share goes out.
        assertEquals(1, server.count("GET /img/card.png"));
        Intent send = shadowOf(lastScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getType().startsWith("image/"));
    }
}
