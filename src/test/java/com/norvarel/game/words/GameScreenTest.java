package com.norvarel.game.words;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameScreenTest extends BridgeTestBase {

    @Test
    public void aPageCallReachesItsHandlerAndComesBack() throws Exception {
        openGame();
        assertEquals(server.BASE + "game/index.html", page().getLastLoadedUrl());
        JSONObject storage = new JSONObject().put("key", "level").put("value", "7");
        assertEquals(0, callAndWait("setStorage", storage).getInt("errcode"));
        JSONObject answer = callAndWait("getStorage", new JSONObject().put("key", "level"));
        assertEquals("7", answer.getJSONObject("data").getString("data"));
        assertEquals(-1, new JSONObject(call("noSuchMethod", null, null)).getInt("code"));
    }
}
