/*
 * Posts the token as a JSON body to the game/data endpoint and sorts the reply into exactly one
 * callback outcome. A non-200 status, a null parse result, a transport failure and a cancellation
 * all become onFailure. A parsed reply with a non-zero code becomes onError, carrying that code
 * and message. Otherwise onSuccess receives the user and the game, and both are null when data is
 * absent.
 */
package com.norvarel.game.words.request;

import android.content.Context;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.request.model.GameInfo;
import com.norvarel.game.words.request.model.GameUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the game server for the player's record and the game: POST game/data with the token.
 * The server answers {code, message, data: {user, game}}; code 0 is success.
 */
public class GameRequest {

    /**
     * Mirrors the reply's JSON shape for JSONUtils, so the field names have to match the server's
     * keys.
     */
    private static class Response {
        int code;
        String message;
        Data data;
    }

    private static class Data {
        GameUserInfo user;
        GameInfo game;
    }

    public static void loadGameData(Context context, String token, final GameDataCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("token", token);
        HttpModule.getInstance().enqueuePost(GameApplication.serverUrl("game/data"), null,
                JSONUtils.toJson(body), new ResponseHandler() {
                    @Override
                    public void onSuccess(HttpRequest req, int statusCode, Object text) {
                        // A non-200 status skips parsing and takes the same onFailure path as a
                        // null parse result, so a 500 reply never reaches onError even if its body
                        // has a code.
                        Response response = statusCode == 200 ? JSONUtils.fromJson((String) text, Response.class) : null;
                        if (response == null) {
                            callback.onFailure();
                        } else if (response.code != 0) {
                            callback.onError(new GameApiException(response.code, response.message));
                        } else if (response.data == null) {
                            callback.onSuccess(null, null);
                        } else {
                            callback.onSuccess(response.data.user, response.data.game);
                        }
                    }

                    @Override
                    public void onFailed(HttpRequest req, String message, Throwable e) {
                        callback.onFailure();
                    }

                    @Override
                    public void onCancel(HttpRequest req) {
                        callback.onFailure();
                    }
                });
    }
}
