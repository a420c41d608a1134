/*
 * Checks what the bridge's ad and device calls answer the page, through the game screen and its
 * page. Each test opens the game with openGame first. Most calls go through callAndWait, which
 * waits for the page's callback and returns its argument as JSON. The data helper parses the
 * payload that argument holds as text. The reward-video test instead makes a raw call and then
 * watches the page's last evaluated script.
 */
package com.norvarel.game.words;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdHandlersTest extends BridgeTestBase {

    /**
     * The callback's argument holds its payload as a JSON string under "data", so it is parsed a
     * second time. getString throws if "data" is missing or is not text.
     */
    private JSONObject data(JSONObject answer) throws Exception {
        return new JSONObject(answer.getString("data"));
    }

    @Test
    public void theDeviceCallsAnswerWhatTheDeviceSays() throws Exception {
        openGame();
        assertEquals(10, data(callAndWait("dp2px", new JSONObject().put("dpValue", "10"))).getInt("pxValue"));
        // Since 10 dp answers 10 px, the density here is 1, so 2.5 dp answering 3 shows the half
        // is rounded up rather than cut off.
        assertEquals(3, data(callAndWait("dp2px", new JSONObject().put("dpValue", "2.5"))).getInt("pxValue"));
        // Text that is not a number leaves pxValue out of the payload, and the call is still
        // answered.
        assertTrue(!data(callAndWait("dp2px", new JSONObject().put("dpValue", "many"))).has("pxValue"));
        // For the https link only the presence of isReachable is asserted, never its value.
        assertTrue(data(callAndWait("isDeeplinkReachable", new JSONObject().put("linkUrl", "https://words.example")))
                .has("isReachable"));
        assertEquals(false, data(callAndWait("isDeeplinkReachable", new JSONObject().put("linkUrl", "nowhere://x")))
                .getBoolean("isReachable"));
        // A call with no linkUrl at all still answers false rather than failing.
        assertEquals(false, data(callAndWait("isDeeplinkReachable", new JSONObject())).getBoolean("isReachable"));
        assertTrue(data(callAndWait("getDeviceInfo", null)).has("batteryPercent"));
        assertTrue(data(callAndWait("getImsi", null)).has("Imsi"));
        assertTrue(data(callAndWait("getInstalledPkg", null)).getJSONArray("apks").toString().contains(app.getPackageName()));
        // The callback's payload is ignored here. What counts is that the server received exactly
        // one GET on that path, and that count is awaited rather than read once.
        callAndWait("asyncGet", new JSONObject().put("executeUrl", server.BASE + "files/ping")
                .put("headers", new JSONObject().put("X-Ad", "1")));
        await("the page's GET", () -> server.count("GET /files/ping") == 1);
    }

    @Test
    public void theAdCallsAnswerWhatTheAdSdkSaid() throws Exception {
        openGame();
        // errcode is read from the callback's top level here, not from a nested payload: show
        // calls answer -1 and hide calls answer 0.
        assertEquals(-1, callAndWait("showCPCBannerAD", new JSONObject().put("slot", "a")).getInt("errcode"));
        assertEquals(-1, callAndWait("showCPCVideoAD", new JSONObject().put("slot", "b")).getInt("errcode"));
        assertEquals(0, callAndWait("hideCPCBannerAD", new JSONObject()).getInt("errcode"));
        assertEquals(-1, callAndWait("showBiddingAd", new JSONObject()).getInt("errcode"));
        assertEquals(0, callAndWait("hideBiddingAd", new JSONObject()).getInt("errcode"));
        assertEquals("0", callAndWait("getWXcoin", null).getString("data"));
        assertEquals("false", callAndWait("isCoinVersion", null).getString("data"));
        assertEquals("stand-in", callAndWait("getCpcSDKVersion", null).getString("data"));
        assertTrue(data(callAndWait("getLocation", null)).has("lat"));
        assertEquals("0", callAndWait("getClickTime", null).getString("data"));
        assertEquals("{}", callAndWait("getAdsExt", null).getString("data"));
        // The same page object is passed to all three calls, so the two isPreloadHtml checks show
        // the state preloadHtml left for that name.
        JSONObject page = new JSONObject().put("name", "offer.html");
        assertEquals("false", callAndWait("isPreloadHtml", page).getString("data"));
        callAndWait("preloadHtml", page);
        assertEquals("true", callAndWait("isPreloadHtml", page).getString("data"));
        // Empty requests answer code -1 inside the nested payload.
        assertEquals(-1, data(callAndWait("requestAdsObject", new JSONObject())).getInt("code"));
        assertEquals(-1, data(callAndWait("invokeAdsMethod", new JSONObject())).getInt("code"));
    }

    @Test
    public void theRewardVideoAnswersThroughItsHandler() throws Exception {
        openGame();
        // dsinit comes first because calls into the page are held until the page reports its
        // bridge ready; without it the handler script would never be evaluated.
        call("_dsb.dsinit", null, null);
        // The "unused" callback name is never awaited. The answer arrives as a call to
        // loadRewardVideoAdCb in the page, which is what the test waits for instead.
        call("loadRewardVideoAd", new JSONObject().put("slot", "reward"), "unused");
        await("the page's handler", () -> String.valueOf(page().getLastEvaluatedJavascript()).contains("loadRewardVideoAdCb"));
        assertTrue(page().getLastEvaluatedJavascript().contains("no ad"));
    }
}
